/*
 * Plain holder for rating a broadcast. It holds the broadcast id, the id of the customer who
 * posted it, the rating customer's id, an int grade and a double amount. It is not Serializable.
 */
package com.dortavel.bean;

/**
 * 广播评价
 * 
 */
public class BroadcastCommentModel {
    private String BroadcastId;
    private String BroadcastCustomerId;
    private String CustomerId;

    /**
     * No range is enforced on Grades; the primitive defaults are 0 and 0.0.
     */
    private int Grades;
    /**
     * Amount is a binary double, so decimal sums such as 0.1 + 0.2 do not come out exact.
     */
    private double Amount;

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getBroadcastCustomerId() {
        return BroadcastCustomerId;
    }

    public void setBroadcastCustomerId(String broadcastCustomerId) {
        BroadcastCustomerId = broadcastCustomerId;
    }

    public String getBroadcastId() {
        return BroadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        BroadcastId = broadcastId;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public int getGrades() {
        return Grades;
    }

    public void setGrades(int grades) {
        Grades = grades;
    }

}
