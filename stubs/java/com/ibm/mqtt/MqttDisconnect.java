package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: DISCONNECT (type 14); its body is not read. */
public class MqttDisconnect extends MqttPacket {
	public MqttDisconnect(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 14);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
