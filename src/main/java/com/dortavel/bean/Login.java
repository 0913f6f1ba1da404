/*
 * Request body that holds only a phone number, set through its one setter.
 */
package com.dortavel.bean;

/**
 * 登录信息（手机号）
 */
public class Login {
    private String Telephone;

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }
}
