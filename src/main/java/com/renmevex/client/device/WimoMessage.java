package com.renmevex.client.device;

/**
 * One UDP message between the phone and a TV box:
 * {@code ip|displayName|version|systemVersion|uuid|commandType|command[|data]}.
 */
class WimoMessage {
    private String ipAddress;
    private String displayName;
    private String version;
    private String systemVersion;
    private String uuid;
    private String commandType;
    private String command;
    private String data;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return ipAddress + "|" + displayName + "|" + version + "|" + systemVersion + "|" + uuid + "|"
                + commandType + "|" + command + (data == null ? "" : "|" + data);
    }
}
