package com.ibm.mqtt;

public class MqttLogOutAck extends MqttPacket {
	private long yyuid = 0;
	/**
	 * MqttProtocolHandler treats rc 0 as success and removes the stored logout for yyuid. Any
	 * other rc raises an error callback.
	 */
	private short rc = 0;
	
	public MqttLogOutAck() {
		super();
		setMsgType((short) 28);
	}

	public MqttLogOutAck(byte[] rawPkt, int offset) {
		super(rawPkt);
		setMsgType((short) 28);
		int m = offset;
		rc = MqttUtils.toShort(rawPkt, m);
		m += 2;
		// rawPkt.length counts from the packet start, so this checks that a full 8-byte yyuid
		// follows rc. Otherwise yyuid stays 0.
		if ((rawPkt.length - m) >= 8) {
			yyuid = MqttUtils.toLong(rawPkt, m);
		}
	}

	public void process(MqttProcessor handler) throws MqttException {
		if(handler == null) {
			Trace.print("[pushsdk] MqttProcessor null");
			return ; 
		}
		handler.process(this);
	}

	public byte[] toBytes() {
		// Header, rc short, then the 8-byte yyuid that the constructor reads back.
		message = new byte[3 + 2 + 8];
		System.arraycopy(super.toBytes(), 0, message, 0, 3);
		byte rcBuf[] = MqttUtils.ShortToUTF(rc);
		System.arraycopy(rcBuf, 0, message, 3, rcBuf.length);
		byte yyuidBuf[] = MqttUtils.LongToUTF(yyuid);
		System.arraycopy(yyuidBuf, 0, message, 5, yyuidBuf.length);
		createMsgLength();
		return message;
	}

	/**
	 * @return the rc
	 */
	short getRc() {
		return rc;
	}

	/**
	 * @return the yyuid
	 */
	public long getYyuid() {
		return yyuid;
	}

	/**
	 * @param rc the rc to set
	 */
	public void setRc(short rc) {
		this.rc = rc;
	}

	/**
	 * @param yyuid the yyuid to set
	 */
	public void setYyuid(long yyuid) {
		this.yyuid = yyuid;
	}
}
