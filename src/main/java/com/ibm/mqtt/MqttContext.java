package com.ibm.mqtt;

import java.util.ArrayList;

public class MqttContext {
	private String clientid = "";
	private String deviceid = "myDeviceId";
	private String appid = "";
	private String appVersion = "1.0.0";
	private String sdkVersion = "1.0.0";
	private long yyuid = 0L;
	private byte platform = 0;
	private ArrayList<String> topics = new ArrayList<String>();
	
	/**
	 * Appends each topic not already stored, keeping first-seen order, so repeated calls add no
	 * duplicates. A null or empty array does nothing. A null element never matches and is appended
	 * each time.
	 */
	public void setTopic(String topics[]) {
		if(topics != null && topics.length>0) {
			boolean exist = false;
			for(int i = 0;i<topics.length;i++) {
				exist = false;
				for(int j = 0;j<this.topics.size();j++) {
					if(topics[i] != null && topics[i].equals(this.topics.get(j))) {
						exist = true;
						break;
					}
				}
				if(!exist) {
					this.topics.add(topics[i]);
				}
			}
		}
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
	 * @return the clientid
	 */
	public String getClientId() {
		return clientid;
	}
	/**
	 * @return the deviceid
	 */
	public String getDeviceId() {
		return deviceid;
	}
	/**
	 * @return the platform
	 */
	public byte getPlatform() {
		return platform;
	}
	/**
	 * @return the sdkVersion
	 */
	public String getSdkVersion() {
		return sdkVersion;
	}
	
	public String[] getTopic() {
		// Returns a fresh array, so changing it leaves the stored list untouched.
		return topics.toArray(new String[topics.size()]);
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
	 * @param clientid the clientid to set
	 */
	protected void setClientId(String clientid) {
		this.clientid = clientid;
	}
	/**
	 * @param deviceid the deviceid to set
	 */
	public void setDeviceId(String deviceid) {
		this.deviceid = deviceid;
	}
	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(byte platform) {
		this.platform = platform;
	}
	/**
	 * @param sdkVersion the sdkVersion to set
	 */
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	/**
	 * @param yyuid the yyuid to set
	 */
	public void setYYUid(long yyuid) {
		this.yyuid = yyuid;
	}
}
