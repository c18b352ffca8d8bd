package com.ibm.mqtt;

/**
 * Stands in for the IBM MQTT client class of this name: turns one whole packet (header, length and
 * body, the body starting at offset) into the packet class of its type.
 */
public class Mqtt {
	public static MqttPacket decode(byte[] rawPkt, int offset, short type) throws MqttException {
		try {
			switch (type) {
			case 1: return new MqttConnect(rawPkt, offset);
			case 2: return new MqttConnack(rawPkt, offset);
			case 3: return new MqttPublish(rawPkt, offset);
			case 4: return new MqttPuback(rawPkt, offset);
			case 5: return new MqttPubrec(rawPkt, offset);
			case 6: return new MqttPubrel(rawPkt, offset);
			case 7: return new MqttPubcomp(rawPkt, offset);
			case 8: return new MqttSubscribe(rawPkt, offset);
			case 9: return new MqttSuback(rawPkt, offset);
			case 10: return new MqttUnsubscribe(rawPkt, offset);
			case 11: return new MqttUnsuback(rawPkt, offset);
			case 12: return new MqttPingreq(rawPkt, offset);
			case 13: return new MqttPingresp(rawPkt, offset);
			case 14: return new MqttDisconnect(rawPkt, offset);
			case 15: return new MqttIsSubs(rawPkt, offset);
			case 16: return new MqttIsSubsAck(rawPkt, offset);
			case 17: return new MqttApplyToken(rawPkt, offset);
			case 18: return new MqttApplyTokenAck(rawPkt, offset);
			case 19: return new MqttLogOut(rawPkt, offset);
			case 28: return new MqttLogOutAck(rawPkt, offset);
			default: throw new MqttException("unknown packet type " + type);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new MqttException("packet of type " + type + " too short");
		}
	}
}
