package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: SUBACK (type 9); its body is not read. */
public class MqttSuback extends MqttPacket {
	public MqttSuback(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 9);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
