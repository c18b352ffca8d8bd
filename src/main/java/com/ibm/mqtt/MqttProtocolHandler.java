/*
 * Parses bytes read from the socket into packets and reacts to them for a PushNioClient. handle
 * splits the buffer into frames, Mqtt.decode builds each packet, and the packet's process calls
 * back the matching overload here. The overloads update connection state, deliver publishes,
 * answer the QoS 1 and QoS 2 flows, store the push token and settle logout requests; most of the
 * rest only trace. QoS 2 publishes wait in qos2PubsArrived between PUBLISH and PUBREL.
 */
package com.ibm.mqtt;

import java.util.Hashtable;

public class MqttProtocolHandler implements MqttProcessor {
	private PushNioClient pushClient = null;

	/**
	 * Maps the message id, as a decimal string, to a QoS 2 publish received but not yet released;
	 * process(MqttPublish) and process(MqttPubrel) both key it with Long.toString so their entries
	 * match.
	 */
	private Hashtable qos2PubsArrived = new Hashtable();
	
	private MqttProtocolHandler() {
	}
	
	MqttProtocolHandler(PushNioClient mqttClient)
	{
		this.pushClient = mqttClient;
	}
	
	/**
	 * 处理从Socket读取的字节流数据
	 * @param data  读取的字节数据
	 * @param size  读取的字节数
	 * @return 0 处理完成, -1 字节数小于4
	 */
	public int handle(byte[] data, int size) {
		// The buffer is rejected whole before any frame is read, returning -1 with nothing
		// decoded.
		if(size < 4) {// 字节数小于4
			Trace.print(3, "packet less than 4 bytes.");
			return -1;
		}
		
		byte[] headerBytes = new byte[7];
		int startPos = 0;
		while(startPos < size) {	
			if((startPos + 3) > size) {
				Trace.print(3, "incomplete packet header.");
				break;
			}
			// Each frame starts with 3 fixed bytes: the first two form the type, and the
			// remaining-length field begins at byte 3.
			System.arraycopy(data, startPos, headerBytes, 0, 3);
			// 解析变长的剩余长度字段，每字节低7位有效，最高位表示后续还有字节
			int completedPktLen = 3;
			int realRemainLen = 0;
			int multiplier = 1;
			byte temp;
			boolean malformed = false;
			// Example: bytes 0x96 0x01 give 0x16*1 + 0x01*128 = 150 and leave completedPktLen at
			// 5. headerBytes allows at most 4 length bytes; a fifth marks the frame malformed and
			// stops parsing of the whole buffer. If the data ends inside the field, the loop stops
			// with the length read so far.
			do {
				if((startPos + completedPktLen) >= size) {
					break;
				}
				if(completedPktLen >= headerBytes.length) {
					malformed = true;
					break;
				}
				temp = data[startPos + completedPktLen];
				headerBytes[completedPktLen] = temp;
				realRemainLen += (temp & 0x7f) * multiplier;
				multiplier *= 128;
				completedPktLen++;
			} while((temp & 0x80) != 0);
			
			if(malformed || realRemainLen < 0) {
				Trace.print(3, "invalid remaining length field.");
				break;
			}
			
			byte[] head =  null;
			int totalLen = completedPktLen + realRemainLen;
			
			int bodyPos = startPos + completedPktLen;
			// A frame whose body runs past the buffer is dropped, not kept for the next read;
			// since startPos + totalLen then exceeds size, the loop ends.
			if ((size - bodyPos) < realRemainLen) {
				Trace.print(3, "packet lost, will:" + realRemainLen + ", real:" + (size - bodyPos));
				startPos += totalLen;
				continue;
			} else {
				head = new byte[totalLen];
				for(int i = 0; i < completedPktLen; i++) {
					head[i] = headerBytes[i];
				}
				System.arraycopy(data, bodyPos, head, completedPktLen, realRemainLen);	
			}
			//解析包体部分
			try {
				// head[0] is the high byte and head[1] the low byte of the type; decode gets
				// completedPktLen as the offset where the body starts.
				short type = (short) ((head[0] << 8) + head[1]);
				Mqtt.decode(head, completedPktLen, type).process(this);
			} catch (MqttException e) {
				// A decode or processing MqttException skips only this frame; parsing goes on with
				// the next one.
				Trace.print(4, e.getMessage() + " " +  e.getLocalizedMessage() + " " + e.toString());
			}
			
			startPos += totalLen;
			
		}
		
		return 0;
	}

	/**
	 * 处理Mqtt协议连接
	 * @param paramMqttConnack need to be dealed
	 */
	public void process(MqttConnack paramMqttConnack) throws MqttException {
		Trace.print(1, "process MqttConnack");
		// Held QoS 2 publishes are cleared on every CONNACK, so any not yet released by PUBREL are
		// never delivered.
		if(this.qos2PubsArrived != null) {
			this.qos2PubsArrived.clear();
		}
		if(pushClient != null) {
			// Return code 0 marks the client CONNECTED; any other code puts it back to CONNECTING.
			if(paramMqttConnack.returnCode == 0) {
				Trace.print(2,"connect ack success.");
				pushClient.setPushConnState(PushNioClient.PUSHCONN_STATE.CONNECTED);	
			} else {
				Trace.print(4,"connect ack error:" + paramMqttConnack.returnCode);
				pushClient.setPushConnState(PushNioClient.PUSHCONN_STATE.CONNECTING);
			}
		}
	}

	public void process(MqttConnect paramMqttConnect) throws MqttException {
		Trace.print(1, "process MqttConnect");
	}

	/**
	 * Disconnect包解析
	 * @param paramMqttDisconnect need to be dealed
	 */
	public void process(MqttDisconnect paramMqttDisconnect) throws MqttException {
		
		Trace.print(1, "process MqttDisconnect");
	}

	/**
	 * Server下发的PUBLISH消息解析
	 * @param paramMqttPublish need to be dealed
	 */
	public void process(MqttPublish paramMqttPublish) throws MqttException {
		Trace.print(1, "process MqttPublish");
		// QoS 0 and 1 are delivered at once; QoS 1 is answered with PUBACK.
		if(paramMqttPublish.getQos() < 2) {
			if(pushClient != null) {
				pushClient.publishArrived(paramMqttPublish.topicName, paramMqttPublish.getPayload());
				if(paramMqttPublish.getQos() == 1) {
					MqttPuback puback = new MqttPuback();
					puback.setMsgId(paramMqttPublish.getMsgId());
					pushClient.send(puback.toBytes(), true, true);
				}
			}
			return;
		}
		// A QoS 2 message is held until PUBREL and acknowledged now with PUBREC; a repeated
		// message id overwrites the earlier entry, so the payload is delivered once.
		if(qos2PubsArrived != null) {
			qos2PubsArrived.put(Long.toString(paramMqttPublish.getMsgId()), paramMqttPublish);
		}
		if(pushClient != null)
		{
			MqttPubrec pubrec = new MqttPubrec();
			pubrec.setMsgId(paramMqttPublish.getMsgId());
			pushClient.send(pubrec.toBytes(), true, true);
		}
		 
	}

	/**
	 * Server回复的ping应答
	 * @param paramMqttPingresp need to be dealed
	 */
	public void process(MqttPingresp paramMqttPingresp) throws MqttException {
		Trace.print(1, "process MqttPingresp");
		
	}
	
	/**
	 * ping请求
	 * @param paramMqttPingreq need to be dealed
	 */
	public void process(MqttPingreq paramMqttPingreq) throws MqttException {
		Trace.print(1, "process MqttPingreq");
	}

	/**
	 * Server回复的PubRel应答
	 * @param paramMqttPubrel need to be dealed
	 */
	public void process(MqttPubrel paramMqttPubrel) throws MqttException {
		Trace.print(1, "process MqttPubrel");
		Long msgId = paramMqttPubrel.getMsgId();
		
		// Delivers the held publish, removes it and sends PUBCOMP; PUBCOMP goes out even when no
		// publish is found, for example for a PUBREL repeated after delivery.
		if(qos2PubsArrived != null && pushClient != null)
		{
			MqttPublish publish = (MqttPublish)qos2PubsArrived.get(msgId.toString());
			if (publish != null)
			{
				pushClient.publishArrived(publish.topicName, publish.getPayload());
			}
			
			qos2PubsArrived.remove(msgId.toString());
			
			MqttPubcomp pubcomp = new MqttPubcomp();
			pubcomp.setMsgId(msgId);
			pushClient.send(pubcomp.toBytes(), true, true);	
		}
	}

	/**
	 * Server回复的消息发布ACK解析
	 * @param paramMqttPuback need to be dealed
	 */
	public void process(MqttPuback paramMqttPuback) throws MqttException {
		Trace.print(1, "process MqttPuback");
	}

	/**
	 * Server回复的订阅消息ACK解析
	 * @param paramMqttSuback need to be dealed
	 */
	public void process(MqttSuback paramMqttSuback) throws MqttException {
		Trace.print(1, "process MqttSuback");
		
	}

	/**
	 * Server回复的取消订阅消息ACK解析
	 * @param paramMqttUnsuback need to be dealed
	 */
	public void process(MqttUnsuback paramMqttUnsuback) throws MqttException {
		Trace.print(1, "process MqttUnsuback");
		
	}

	/**
	 * Server回复的消息Pubrec应答，主要用于Qos2消息
	 * @param paramMqttPubrec need to be dealed
	 */
	public void process(MqttPubrec paramMqttPubrec) throws MqttException {
		Trace.print(1, "process MqttPubrec");
	}

	/**
	 * Server回复的消息Pubcomp应答，主要用于Qos2消息
	 * @param paramMqttPubcomp need to be dealed
	 */
	public void process(MqttPubcomp paramMqttPubcomp) throws MqttException {
		Trace.print(1, "process MqttPubcomp");
	}

	/**
	 * 申请token消息解析
	 * @param paramMqttApplyToken need to be dealed
	 */
	public void process(MqttApplyToken paramMqttApplyToken) throws MqttException {
		Trace.print(1, "process MqttApplyToken");
	}

	/**
	 * Server回复的申请token确认消息解析
	 * @param paramMqttApplyTokenAck need to be dealed
	 */
	public void process(MqttApplyTokenAck paramMqttApplyTokenAck) throws MqttException {
		Trace.print(1, "process MqttApplyTokenAck");
		if(pushClient != null) {
			pushClient.setPushToken(paramMqttApplyTokenAck.getToken());
		}
	}

	/**
	 * Server回复的注销确认消息解析
	 * @param paramMqttLogOutAck need to be dealed
	 */
	public void process(MqttLogOutAck paramMqttLogOutAck) throws MqttException {
		Trace.print(1, "process MqttLogOutAck");
		if(pushClient != null) {
			// A nonzero rc reports error 10006 and does not call removeRequest; rc 0 removes every
			// request held for the acknowledged uid.
			if(paramMqttLogOutAck.getRc() != 0) {
				pushClient.onError(10006, "logout error");
			} else {
				pushClient.removeRequest(paramMqttLogOutAck.getYyuid());
			}
		}
	}

	public void process(MqttIsSubs paramMqttIsSubs) throws MqttException {
		Trace.print(1, "process MqttIsSubs");
	}

	/**
	 * Server回复的查询订阅状态消息解析
	 * @param paramMqttIsSubsAck need to be dealed
	 */
	public void process(MqttIsSubsAck paramMqttIsSubsAck) throws MqttException {
		Trace.print(1, "process MqttIsSubsAck");
	}

	/**
	 * 退订消息解析
	 * @param paramMqttUnsubscribe need to be dealed
	 */
	public void process(MqttUnsubscribe paramMqttUnsubscribe) throws MqttException {
		Trace.print(1, "process MqttUnsubscribe");
	}
	
	
	public void process(MqttSubscribe paramMqttSubscribe) throws MqttException {
		Trace.print(1, "process MqttSubscribe");
	}
	
	public void process(MqttSubscribeEx paramMqttSubscribeEx) throws MqttException {
		Trace.print(1, "process MqttSubscribeEx");
	}
	
	public void process(MqttUnsubscribeEx paramMqttUnsubscribeEx) throws MqttException {
		Trace.print(1, "process MqttUnsubscribeEx");
	}
	
	public void process(MqttUnsubackEx paramMqttUnsubackEx) throws MqttException {
		Trace.print(1, "process MqttUnsubackEx");
	}
	
	public void process(MqttSubackEx paramMqttSubackEx) throws MqttException {
		Trace.print(1, "process MqttSubackEx");
	}
	
	/**
	 * Answers false, so this processor reports no support for topic-name compression.
	 */
	public boolean supportTopicNameCompression() {
		return false;
	}
	
}
