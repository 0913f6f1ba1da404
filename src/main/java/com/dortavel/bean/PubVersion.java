/*
 * Read-only version description with getters only. Nothing here sets the fields, so they are
 * filled by deserialisation.
 */
package com.dortavel.bean;

/**
 * 服务器发布的版本（GetVersion 的 Data）
 */
public class PubVersion {
    private int VersionCode;
    private String VersionName;
    private String DownloadUrl;
    private String Description;

    public int getVersionCode() {
        return VersionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public String getDescription() {
        return Description;
    }
}
