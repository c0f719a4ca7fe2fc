package com.calberio.client.entity;

/**
 * The newest version of this app offered by the self-update service: its version, apk address and
 * description.
 */
public class RenmeVexUpdateEntity {
    private String apkVersion;
    private String apkUrl;
    private String apkDesc;

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkDesc() {
        return apkDesc;
    }

    public void setApkDesc(String apkDesc) {
        this.apkDesc = apkDesc;
    }
}
