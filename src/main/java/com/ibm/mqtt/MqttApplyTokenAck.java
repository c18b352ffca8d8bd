/*
 * Carries the type 18 reply holding a push token: the raw-packet constructor decodes the token as
 * a UTF field at the body offset, and process hands the packet to the handler's matching overload.
 */
package com.ibm.mqtt;

public class MqttApplyTokenAck extends MqttPacket {
	private String token = ""; // push token 	
	
	public MqttApplyTokenAck() {
		super();
		setMsgType((short) 18);
	}

	public MqttApplyTokenAck(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 18);
		token = MqttUtils.UTFToString(rawPkt, offset);
	}

	public int writeToFile(String path) {
		return 0;
	}

	/**
	 * A null handler is only traced, so the token is dropped without reaching the client.
	 */
	public void process(MqttProcessor handler) throws MqttException {
		if(handler == null) {
			Trace.print("paramMqttProcessor null");
			return ; 
		}
		handler.process(this);
	}

	public byte[] toBytes() {
		// The token follows the 3-byte header as the UTF field that the constructor reads.
		byte tokenBuf[] = MqttUtils.StringToUTF(token);
		message = new byte[3 + tokenBuf.length];
		System.arraycopy(super.toBytes(), 0, message, 0, 3);
		System.arraycopy(tokenBuf, 0, message, 3, tokenBuf.length);
		createMsgLength();
		return message;
	}
	
	public String getToken() {
		return token;
	}

}
