/*
 * Serializable request carrying only a customer id, which is null until set.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class CustomerXY implements Serializable {
    private static final long serialVersionUID = 1L;

    private String CustomerId;

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

}
