/*
 * Mutable holder for channel configuration: a channel name and id, each with an EN variant, an
 * analytics channel, an update link and a market-type flag. Fields stay null or false until a
 * setter runs.
 */
package com.calberio.client.entity;

public class ConfigInfo {
    private String channelName;
    private String channelNameEN;
    private String channelId;
    private String channelIdEn;
    private String umengChannel;
    //升级链接
    private String updateUrl;
    //市场渠道类型
    private boolean isGoogle;

    /**
     * The no-argument constructor leaves every field unset, so each getter returns null, or false
     * for isGoogle, until its setter is called.
     */
    public ConfigInfo() {
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelNameEN() {
        return channelNameEN;
    }

    public void setChannelNameEN(String channelNameEN) {
        this.channelNameEN = channelNameEN;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelIdEn() {
        return channelIdEn;
    }

    public void setChannelIdEn(String channelIdEn) {
        this.channelIdEn = channelIdEn;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * The boolean field is exposed as a bean property named "google" through isGoogle and
     * setGoogle.
     */
    public boolean isGoogle() {
        return isGoogle;
    }

    public void setGoogle(boolean google) {
        isGoogle = google;
    }

    /**
     * Prints every field with the string values quoted, so an unset field shows as 'null'.
     */
    @Override
    public String toString() {
        return "ConfigInfo{" +
                "channelName='" + channelName + '\'' +
                ", channelNameEN='" + channelNameEN + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelIdEn='" + channelIdEn + '\'' +
                ", umengChannel='" + umengChannel + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                ", isGoogle=" + isGoogle +
                '}';
    }
}
