/*
 * Records one TV connection session for logging. The constructor fills every field except the end
 * time: a fresh random connection id, the client's session id and local IP from DeviceInfo, and
 * the start time as the moment of creation. The caller sets the end time when the connection ends
 * and passes the object to ClientService.uploadConnectTVLog. That method sends a duration of 1 if
 * the end time is still null.
 */
package com.calberio.client.data.collection;

import java.util.Date;
import java.util.UUID;

public class ConnectTVLog {
	private String tvSessionID, connectSessionID, clientSessionID;
	private String tvIP, clientIP;
	private Date startTime, endTime;
	
	public ConnectTVLog(DeviceInfo deviceInfo, String tvSesionID, String tvIP) {
		this.tvSessionID = tvSesionID;
		this.tvIP = tvIP;
		connectSessionID = UUID.randomUUID().toString();
		clientSessionID = deviceInfo.getSessionID();
		clientIP = deviceInfo.getLocalIP();
		startTime = new Date();
	}
	public String getTvSessionID() {
		return tvSessionID;
	}
	public void setTvSessionID(String tvSessionID) {
		this.tvSessionID = tvSessionID;
	}
	public String getConnectSessionID() {
		return connectSessionID;
	}
	public void setConnectSessionID(String connectSessionID) {
		this.connectSessionID = connectSessionID;
	}
	public String getClientSessionID() {
		return clientSessionID;
	}
	public void setClientSessionID(String clientSessionID) {
		this.clientSessionID = clientSessionID;
	}
	public String getTvIP() {
		return tvIP;
	}
	public void setTvIP(String tvIP) {
		this.tvIP = tvIP;
	}
	public String getClientIP() {
		return clientIP;
	}
	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
