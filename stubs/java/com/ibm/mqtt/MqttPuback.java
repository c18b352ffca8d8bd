package com.ibm.mqtt;

/**
 * Stands in for the IBM MQTT client class of this name: PUBACK (type 4), body = 2-byte message id;
 * a received one's body is not read.
 */
public class MqttPuback extends MqttPacket {
	public MqttPuback() {
		setMsgType((short) 4);
	}

	public MqttPuback(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 4);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}

	public byte[] toBytes() {
		return msgIdToBytes();
	}
}
