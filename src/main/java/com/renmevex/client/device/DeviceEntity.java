package com.renmevex.client.device;

/**
 * A TV box as the phone knows it: what its discovery, connection and state replies tell. Two
 * entities are the same box when their IP addresses are equal.
 */
public class DeviceEntity implements Cloneable {
    private String displayName;
    private String ipAddress;
    private String version;
    /** 0 free, 1 connected to another phone, 4 paying while connected, 5 paying while not. */
    private int state;
    private String key;
    private String channelId;
    private String rankingId;
    private String openedGamePackageName;
    private String sessionID;
    private boolean support3D;

    public DeviceEntity() {
    }

    public DeviceEntity(String displayName, String ipAddress, String version, int state) {
        this.displayName = displayName;
        this.ipAddress = ipAddress;
        this.version = version;
        this.state = state;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getVersion() {
        return version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRankingId() {
        return rankingId;
    }

    public void setRankingId(String rankingId) {
        this.rankingId = rankingId;
    }

    public String getOpenedGamePackageName() {
        return openedGamePackageName;
    }

    public void setOpenedGamePackageName(String openedGamePackageName) {
        this.openedGamePackageName = openedGamePackageName;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public boolean isSupport3D() {
        return support3D;
    }

    public void setSupport3D(boolean support3D) {
        this.support3D = support3D;
    }

    @Override
    public DeviceEntity clone() {
        try {
            return (DeviceEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceEntity && ipAddress != null
                && ipAddress.equals(((DeviceEntity) o).ipAddress);
    }

    @Override
    public int hashCode() {
        return ipAddress == null ? 0 : ipAddress.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceEntity[" + displayName + ", " + ipAddress + ", version " + version + ", state " + state
                + ", key " + key + ", channelId " + channelId + ", rankingId " + rankingId + ", game "
                + openedGamePackageName + ", session " + sessionID + ", 3D " + support3D + "]";
    }
}
