package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: PINGREQ (type 12); its body is not read. */
public class MqttPingreq extends MqttPacket {
	public MqttPingreq(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 12);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
