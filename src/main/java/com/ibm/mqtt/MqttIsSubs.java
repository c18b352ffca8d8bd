/*
 * Builds the type 15 request, encoded as the 3-byte superclass header alone; process does nothing
 * with it.
 */
package com.ibm.mqtt;

public class MqttIsSubs extends MqttPacket {
	public MqttIsSubs() {
		super();
		setMsgType((short) 15);
	}
	
	public MqttIsSubs(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 15);
	}

	public byte[] toBytes() {
		message = new byte[3];
		System.arraycopy(super.toBytes(), 0, message, 0, 3);
		createMsgLength();
		return message;
	}

	public void process(MqttProcessor handler) {
	}
}
