package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: CONNECT (type 1); its body is not read. */
public class MqttConnect extends MqttPacket {
	public MqttConnect(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 1);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
