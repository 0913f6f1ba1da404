/*
 * Request body with two public string fields and no accessors.
 */
package com.dortavel.bean;

/**
 * 上传个推 ClientId
 */
public class UpdateClient {
    public String CustomerId;
    public String ClientId;
}
