// Stand-in for the host application server's network library: callbacks of one connection.
package jeus.net;

/**
 * Receives the events and messages of one SocketStream.
 */
public interface ConnectionListener {
	/** runs r (which calls receiveMessage) off the reader thread */
	void runDelegatedTask(Runnable r, boolean isReplyPacket, Object message);

	Object getPiggybackData(int msgType, SocketStream s, Object piggybackedData);

	void connectionConnected(SocketStream s);

	void connectionEstablished(SocketStream s);

	void connectionClosed(Exception e, SocketStream s);

	void receiveMessage(Object message, SocketStream s, Object controlInfo);
}
