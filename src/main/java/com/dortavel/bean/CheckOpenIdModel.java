/*
 * Serializable request holding only a customer id, which is null until set.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 查询微信是否关注公众号
 */
public class CheckOpenIdModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String CustomerId;

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

}
