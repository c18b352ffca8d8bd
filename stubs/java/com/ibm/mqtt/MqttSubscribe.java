package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: SUBSCRIBE (type 8); its body is not read. */
public class MqttSubscribe extends MqttPacket {
	public MqttSubscribe(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 8);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
