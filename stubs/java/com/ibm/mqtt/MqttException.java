package com.ibm.mqtt;

/**
 * Stands in for the IBM MQTT client class of this name: the checked error of packet decoding and
 * processing.
 */
public class MqttException extends Exception {
	public MqttException(String message) {
		super(message);
	}
}
