package com.ibm.mqtt;

import java.util.Arrays;

/**
 * Stands in for the IBM MQTT client class of this name: PUBLISH (type 3), QoS from the flags byte,
 * body = UTF topic name, 2-byte message id (QoS 1 and 2 only), then the payload to the end of the
 * packet.
 */
public class MqttPublish extends MqttPacket {
	public String topicName;
	private byte[] payload;

	public MqttPublish(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 3);
		setQos((rawPkt[2] >> 1) & 3);
		topicName = MqttUtils.UTFToString(rawPkt, offset);
		int pos = offset + 2 + (MqttUtils.toShort(rawPkt, offset) & 0xffff);
		if (getQos() > 0) {
			setMsgId(MqttUtils.toShort(rawPkt, pos) & 0xffff);
			pos += 2;
		}
		payload = Arrays.copyOfRange(rawPkt, pos, rawPkt.length);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}

	public byte[] getPayload() {
		return payload;
	}
}
