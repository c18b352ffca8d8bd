package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: PUBREL (type 6), body = 2-byte message id. */
public class MqttPubrel extends MqttPacket {
	public MqttPubrel(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 6);
		setMsgId(MqttUtils.toShort(rawPkt, offset) & 0xffff);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
