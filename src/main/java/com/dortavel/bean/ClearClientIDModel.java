/*
 * Holder for one push client id, which is null until set; the class is not Serializable.
 */
package com.dortavel.bean;

public class ClearClientIDModel {
    private String ClientID;

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String clientID) {
        ClientID = clientID;
    }
}
