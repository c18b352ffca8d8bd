package com.ibm.mqtt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Push connection driver: keeps the connection state and push token that MqttProtocolHandler
 * reports, writes its replies to the connection (a SocketChannel, or any byte channel), hands
 * arrived publishes and errors to the listener, and drops acknowledged logouts from the store.
 */
public class PushNioClient {
	public enum PUSHCONN_STATE { DISCONNECTED, CONNECTING, CONNECTED }

	public interface PushListener {
		void onPublishArrived(String topic, byte[] payload);

		void onError(int code, String msg);
	}

	private final WritableByteChannel channel;
	private final MqttRequestPersistence requestPersistence;
	private final PushListener listener;
	private volatile PUSHCONN_STATE pushConnState = PUSHCONN_STATE.DISCONNECTED;
	private volatile String pushToken = "";

	public PushNioClient(WritableByteChannel channel, MqttRequestPersistence requestPersistence, PushListener listener) {
		this.channel = channel;
		this.requestPersistence = requestPersistence;
		this.listener = listener;
	}

	public PUSHCONN_STATE getPushConnState() {
		return pushConnState;
	}

	void setPushConnState(PUSHCONN_STATE state) {
		Trace.print(2, "push conn state: " + state);
		pushConnState = state;
	}

	public String getPushToken() {
		return pushToken;
	}

	void setPushToken(String token) {
		pushToken = token;
	}

	/**
	 * Writes the whole packet to the connection at once; the handler asks for its replies to go out
	 * now (both flags true), which is the only way this client sends. Returns -1 on a write error.
	 */
	int send(byte[] data, boolean immediately, boolean wakeup) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		try {
			while (buf.hasRemaining()) {
				channel.write(buf);
			}
		} catch (IOException e) {
			Trace.print(4, "send error: " + e);
			return -1;
		}
		return data.length;
	}

	void publishArrived(String topic, byte[] payload) {
		listener.onPublishArrived(topic, payload);
	}

	void onError(int code, String msg) {
		Trace.print(4, "push error " + code + ": " + msg);
		listener.onError(code, msg);
	}

	int removeRequest(long yyuid) {
		return requestPersistence.removeRequest(yyuid);
	}
}
