package com.ibm.mqtt;

/**
 * Stands in for the IBM MQTT client interface of this name: each decoded packet calls back the
 * overload for its own class.
 */
public interface MqttProcessor {
	void process(MqttConnect packet) throws MqttException;
	void process(MqttConnack packet) throws MqttException;
	void process(MqttPublish packet) throws MqttException;
	void process(MqttPuback packet) throws MqttException;
	void process(MqttPubrec packet) throws MqttException;
	void process(MqttPubrel packet) throws MqttException;
	void process(MqttPubcomp packet) throws MqttException;
	void process(MqttSubscribe packet) throws MqttException;
	void process(MqttSuback packet) throws MqttException;
	void process(MqttUnsubscribe packet) throws MqttException;
	void process(MqttUnsuback packet) throws MqttException;
	void process(MqttPingreq packet) throws MqttException;
	void process(MqttPingresp packet) throws MqttException;
	void process(MqttDisconnect packet) throws MqttException;
	void process(MqttSubscribeEx packet) throws MqttException;
	void process(MqttSubackEx packet) throws MqttException;
	void process(MqttUnsubscribeEx packet) throws MqttException;
	void process(MqttUnsubackEx packet) throws MqttException;
	void process(MqttApplyTokenAck packet) throws MqttException;
	void process(MqttLogOutAck packet) throws MqttException;
	void process(MqttIsSubsAck packet) throws MqttException;
}
