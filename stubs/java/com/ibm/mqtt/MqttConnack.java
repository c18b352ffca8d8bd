package com.ibm.mqtt;

/**
 * Stands in for the IBM MQTT client class of this name: CONNACK (type 2), body = a reserved byte,
 * then the return code (0 = accepted).
 */
public class MqttConnack extends MqttPacket {
	public byte returnCode;

	public MqttConnack(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 2);
		returnCode = rawPkt[offset + 1];
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
