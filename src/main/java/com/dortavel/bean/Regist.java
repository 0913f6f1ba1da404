/*
 * Single shared request object, lazily created under the class lock. Setting the phone or the code
 * changes it for every caller. Id is a public field rather than an accessor.
 */
package com.dortavel.bean;

/**
 * 登录/注册请求，全局共用一个实例
 */
public class Regist {
    private static Regist regist;
    public String Id;
    private String Telephone;
    private String ValidationCode;

    public synchronized static Regist getRegist() {
        if (regist == null) {
            regist = new Regist();
        }
        return regist;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public void setValidationCode(String validationCode) {
        ValidationCode = validationCode;
    }
}
