package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: PUBREC (type 5), body = 2-byte message id. */
public class MqttPubrec extends MqttPacket {
	public MqttPubrec() {
		setMsgType((short) 5);
	}

	public MqttPubrec(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 5);
		setMsgId(MqttUtils.toShort(rawPkt, offset) & 0xffff);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}

	public byte[] toBytes() {
		return msgIdToBytes();
	}
}
