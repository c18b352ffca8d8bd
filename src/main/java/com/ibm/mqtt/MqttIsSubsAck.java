/*
 * Carries the type 16 reply with one subscription flag, read as true when the byte at the body
 * offset is nonzero.
 */
package com.ibm.mqtt;

public class MqttIsSubsAck extends MqttPacket {
	private boolean isSubs = false;  // 用户订阅状态 
	
	public MqttIsSubsAck() {
		super();
		setMsgType((short) 16);
	}

	public MqttIsSubsAck(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 16);
		isSubs = rawPkt[offset] != 0 ;
	}
	
	public void process(MqttProcessor handler) throws MqttException {
		if(handler == null) {
			Trace.print("[pushsdk] MqttProcessor null");
			return ; 
		}
		handler.process(this);
	}

	/**
	 * Appends the flag as byte 3, 0x01 or 0x00, after the 3-byte header.
	 */
	public byte[] toBytes() {
		message = new byte[4];
		System.arraycopy(super.toBytes(), 0, message, 0, 3);
		message[3] = (byte) (isSubs ? 0x01 : 0x00);
		createMsgLength();
		return message;
	}
	
	boolean isSubs() {
		return this.isSubs;
	}

}
