/*
 * Builds the type 17 packet, whose encoded form is just the 3-byte superclass header; the
 * raw-packet constructor reads no field of its own, so the token stays empty.
 */
package com.ibm.mqtt;

public class MqttApplyToken extends MqttPacket {
	private String token = ""; // push token 	
	
	public MqttApplyToken() {
		super();
		setMsgType((short) 17);
	}

	public MqttApplyToken(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 17);
	}

	public void process(MqttProcessor handler) {
	}

	public byte[] toBytes() {
		message = new byte[3];
		System.arraycopy(super.toBytes(), 0, message, 0, 3);
		createMsgLength();
		return message;
	}
	
	public String getToken() {
		return token;
	}

}
