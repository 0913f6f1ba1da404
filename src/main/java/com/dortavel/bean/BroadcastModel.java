/*
 * Plain holder for a broadcast message: a place name with latitude and longitude, the message
 * text, the posting customer's id and a phone number. It is not Serializable.
 */
package com.dortavel.bean;

/**
 * 广播消息
 * 
 */
public class BroadcastModel {
    private String LocationName;
    /**
     * Latitude and longitude default to 0.0, which is a real coordinate, so an unset location
     * cannot be told apart from one at 0,0.
     */
    private double LocationLat;
    private double LocationLon;

    /**
     * No length or content checks are applied to the message text.
     */
    private String MessageContent;
    private String BroadcastCustomerId;
    private String Telephone;

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public double getLocationLat() {
        return LocationLat;
    }

    public void setLocationLat(double locationLat) {
        LocationLat = locationLat;
    }

    public double getLocationLon() {
        return LocationLon;
    }

    public void setLocationLon(double locationLon) {
        LocationLon = locationLon;
    }

    public String getMessageContent() {
        return MessageContent;
    }

    public void setMessageContent(String messageContent) {
        MessageContent = messageContent;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public String getBroadcastCustomerId() {
        return BroadcastCustomerId;
    }

    public void setBroadcastCustomerId(String broadcastCustomerId) {
        BroadcastCustomerId = broadcastCustomerId;
    }

}
