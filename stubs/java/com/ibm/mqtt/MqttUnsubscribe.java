package com.ibm.mqtt;

/** Stands in for the IBM MQTT client class of this name: UNSUBSCRIBE (type 10); its body is not read. */
public class MqttUnsubscribe extends MqttPacket {
	public MqttUnsubscribe(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 10);
	}

	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
