package com.ibm.mqtt;

import java.io.Serializable;

/**
 * Stands in for the IBM MQTT client class of this name. A packet is a 3-byte header (2-byte type,
 * then a flags byte, sent as 0, whose bits 1-2 hold a PUBLISH's QoS as in MQTT), the MQTT
 * variable length of the rest (7 bits a byte, high bit = more), then the body. Serializable, so
 * stored packets keep their type.
 */
public abstract class MqttPacket implements Serializable {
	private short msgType;
	private long msgId;
	private int qos;
	protected byte[] message;

	public MqttPacket() {
	}

	public MqttPacket(byte[] rawPkt) {
		message = rawPkt;
	}

	public abstract void process(MqttProcessor handler) throws MqttException;

	/** The 3-byte header; subclasses put their body after it and call createMsgLength. */
	public byte[] toBytes() {
		return new byte[] {(byte) (msgType >> 8), (byte) msgType, 0};
	}

	/** Inserts the variable length of the body between the header and the body of message. */
	protected void createMsgLength() {
		int remain = message.length - 3;
		byte[] len = new byte[4];
		int n = 0;
		do {
			len[n] = (byte) (remain % 128);
			remain /= 128;
			if (remain > 0) {
				len[n] |= 0x80;
			}
			n++;
		} while (remain > 0);
		byte[] out = new byte[message.length + n];
		System.arraycopy(message, 0, out, 0, 3);
		System.arraycopy(len, 0, out, 3, n);
		System.arraycopy(message, 3, out, 3 + n, message.length - 3);
		message = out;
	}

	/** A whole packet whose body is the 2-byte message id, as the QoS 2 replies are. */
	protected byte[] msgIdToBytes() {
		message = new byte[] {(byte) (msgType >> 8), (byte) msgType, 0, (byte) (msgId >> 8), (byte) msgId};
		createMsgLength();
		return message;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public int getQos() {
		return qos;
	}

	public void setQos(int qos) {
		this.qos = qos;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}
}
