package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: PUBCOMP (type 7), body = 2-byte message id. */
public class MqttPubcomp extends MqttPacket {
	public MqttPubcomp() {
		setMsgType((short) 7);
	}

	public MqttPubcomp(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 7);
		setMsgId(MqttUtils.toShort(rawPkt, offset) & 0xffff);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}

	public byte[] toBytes() {
		return msgIdToBytes();
	}
}
