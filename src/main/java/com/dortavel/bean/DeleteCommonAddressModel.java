/*
 * Serializable request naming one common address by id; no serialVersionUID is declared.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class DeleteCommonAddressModel implements Serializable {

    private String CommonAddressId;

    public String getCommonAddressId() {
        return CommonAddressId;
    }

    public void setCommonAddressId(String commonAddressId) {
        this.CommonAddressId = commonAddressId;
    }
}
