/*
 * Serializable pair of named route ends, each with a Loc, so it can travel as an intent extra.
 * MainActivity turns From/FromLoc and To/ToLoc into its pickup and destination. Id has only a
 * getter and CustomerId only a setter.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 常用地址（起点 → 终点）
 */
public class CommonAddress implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Id;
    private String CustomerId;
    private String From;
    private Loc FromLoc;
    private String To;
    private Loc ToLoc;

    public String getId() {
        return Id;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public Loc getFromLoc() {
        return FromLoc;
    }

    public void setFromLoc(Loc fromLoc) {
        FromLoc = fromLoc;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        To = to;
    }

    public Loc getToLoc() {
        return ToLoc;
    }

    public void setToLoc(Loc toLoc) {
        ToLoc = toLoc;
    }
}
