package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: PUBACK (type 4); its body is not read. */
public class MqttPuback extends MqttPacket {
	public MqttPuback(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 4);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
