package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: UNSUBACK (type 11); its body is not read. */
public class MqttUnsuback extends MqttPacket {
	public MqttUnsuback(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 11);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
