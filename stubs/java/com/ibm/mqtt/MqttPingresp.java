package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: PINGRESP (type 13); its body is not read. */
public class MqttPingresp extends MqttPacket {
	public MqttPingresp(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 13);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
