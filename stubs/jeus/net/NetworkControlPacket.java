// Stand-in for the host application server's network library: the connection handshake packet.
package jeus.net;

import java.io.Serializable;

/**
 * Handshake packet: the sender's SocketID, the piggybacked data, and the answer (data 1 = allowed).
 */
public class NetworkControlPacket implements Serializable {
	private static final long serialVersionUID = -6143419637532930427L;

	public static final int CONNECT = 1;

	private final int type;
	private final SocketID socketID;
	private final Object piggyback;
	private Object data;

	public NetworkControlPacket(int type, SocketID socketID, Object piggyback) {
		this.type = type;
		this.socketID = socketID;
		this.piggyback = piggyback;
	}

	public int getType() {
		return type;
	}

	/** the SocketID of the endpoint that made this packet */
	public SocketID getSocketID() {
		return socketID;
	}

	public Object getPiggyback() {
		return piggyback;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
