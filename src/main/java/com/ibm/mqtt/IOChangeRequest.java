/*
 * Carries one request for the I/O loop: a socket channel, a request code from the constants below,
 * selector interest ops and the MqttContext, all held in public mutable fields. Two static helpers
 * turn these codes into names for logging.
 */
package com.ibm.mqtt;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class IOChangeRequest {
	/**
	 * Operations
	 */
	public  static final int SOCKET_REGISTER        = 1;
	public  static final int SOCKET_CHANGEOPS       = 2;
	public  static final int CONNECT                = 3;
	public  static final int DISCONNECT   	        = 4;
	public  static final int LOGOUT   	            = 5;
	public  static final int ISSUBS       	        = 6;
	public  static final int SUBS   	            = 7;
	public  static final int UNSUBS   	            = 8;
	

	public  SocketChannel       socket;
	public  int                 type;
	public  int                 ops;
	public  MqttContext         context;

	public IOChangeRequest(SocketChannel socket, int type, int ops, MqttContext context) {
		this.socket     = socket;
		this.type  = type;
		this.ops   = ops;
		this.context = context;
	}
	
	/**
	 * Matches exactly one SelectionKey flag; a combined mask such as OP_READ|OP_WRITE (1|4 = 5)
	 * hits no case and yields the empty string.
	 */
	public static String tranlsateOps(int ops) {
		switch(ops){
		case SelectionKey.OP_READ:
			return "OP_READ";
		case SelectionKey.OP_WRITE:
			return "OP_WRITE";
		case SelectionKey.OP_CONNECT:
			return "OP_CONNECT";
		case SelectionKey.OP_ACCEPT:
			return "OP_ACCEPT";
		default:
			return "";
		}
	}
	
	/**
	 * Unknown request codes also give the empty string rather than an error.
	 */
	public static String translateRequest(int type) {
		switch(type){
		case SOCKET_REGISTER:
			return "SOCKET_REGISTER";
		case SOCKET_CHANGEOPS:
			return "SOCKET_CHANGEOPS";
		case CONNECT      :
			return "CONNECT";
		case DISCONNECT   :
			return "DISCONNECT";
		case LOGOUT   :
			return "LOGOUT";
		case ISSUBS   :
			return "ISSUBS";
		case SUBS     :
			return "SUBS";
		case UNSUBS   :
			return "UNSUBS";
		default:
			return "";
		}
	}

}
