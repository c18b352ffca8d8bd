package com.ibm.mqtt;

/**
 * Stands in for the IBM MQTT client class of this name. The push protocol's files give it no type
 * number, so Mqtt.decode never makes one; it exists for MqttProcessor's overload.
 */
public class MqttSubscribeEx extends MqttPacket {
	public void process(MqttProcessor handler) throws MqttException {
		handler.process(this);
	}
}
