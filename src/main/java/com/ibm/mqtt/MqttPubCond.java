package com.ibm.mqtt;

import java.io.Serializable;

public class MqttPubCond implements Serializable {
	private String appid = null;
	private String appVersion = null;
	private long yyuid = 0l;
	private byte platform = 0;
	
	public MqttPubCond() {
		
	}
	
	/**
	 * @return the appid
	 */
	public String getAppId() {
		return appid;
	}
	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}
	/**
	 * @return the platform
	 */
	public byte getPlatform() {
		return platform;
	}
	/**
	 * @return the yyuid
	 */
	public long getYYUid() {
		return yyuid;
	}
	/**
	 * @param appid the appid to set
	 */
	public void setAppId(String appid) {
		this.appid = appid;
	}
	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(byte platform) {
		this.platform = platform;
	}
	/**
	 * @param yyuid the yyuid to set
	 */
	public void setYYUid(long yyuid) {
		this.yyuid = yyuid;
	}
}
