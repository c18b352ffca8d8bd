package com.ibm.mqtt;

import java.io.Serializable;

/**
 * Serializable so MqttRequestPersistence can write pending logouts to disk and read them back.
 */
public class MqttLogOut extends MqttPacket  implements Serializable {
	private long  yyuid = 0; // 注销用户UID
	private String appid = ""; // 注销用AppId 
	private byte   platform  = 0; //注销用户的平台号
	
	public MqttLogOut() {
		super();
		setMsgType((short) 19);
	}

	public MqttLogOut(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 19);
	}

	/**
	 * Layout: 3-byte header, encoded yyuid, encoded appid, then platform as the final byte.
	 */
	public byte[] toBytes() {
		byte[] yyuidBuf = MqttUtils.LongToUTF(yyuid);
		int totalLen = 3 + yyuidBuf.length;
		byte[] appidBuf = MqttUtils.StringToUTF(appid);
		// The extra 1 reserves the trailing platform byte.
		message = new byte[totalLen + appidBuf.length + 1];
		int m = 0;
		int len = 3;
		System.arraycopy(super.toBytes(), m, message, m, len);
		m += len;
		len = yyuidBuf.length;
		System.arraycopy(yyuidBuf, 0, message, m, len);
		m += len;
		len = appidBuf.length;
		System.arraycopy(appidBuf, 0, message, m, len);
		m += len;
		message[m] = platform;
		createMsgLength();
		return message;
	}

	public void process(MqttProcessor handler) {
	}

	/**
	 * @return the appid
	 */
	String getAppid() {
		return appid;
	}

	/**
	 * @return the platform
	 */
	byte getPlatform() {
		return platform;
	}

	/**
	 * @return the yyuid
	 */
	long getYyuid() {
		return yyuid;
	}

	/**
	 * @param appid the appid to set
	 */
	void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * @param platform the platform to set
	 */
	void setPlatform(byte platform) {
		this.platform = platform;
	}

	/**
	 * @param yyuid the yyuid to set
	 */
	void setYyuid(long yyuid) {
		this.yyuid = yyuid;
	}
}
