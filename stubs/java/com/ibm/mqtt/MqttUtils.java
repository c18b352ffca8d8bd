package com.ibm.mqtt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the IBM MQTT client class of this name: big-endian numbers and UTF fields (a
 * 2-byte length, then the UTF-8 bytes) in packet bodies.
 */
public class MqttUtils {
	public static String UTFToString(byte[] data, int offset) {
		return new String(data, offset + 2, toShort(data, offset) & 0xffff, StandardCharsets.UTF_8);
	}

	public static byte[] StringToUTF(String s) {
		byte[] text = s.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(2 + text.length).putShort((short) text.length).put(text).array();
	}

	public static byte[] ShortToUTF(short value) {
		return ByteBuffer.allocate(2).putShort(value).array();
	}

	public static byte[] LongToUTF(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}

	public static short toShort(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 2).getShort();
	}

	public static long toLong(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 8).getLong();
	}
}
