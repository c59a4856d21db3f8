// Stand-in for the host application server's network library: handshake callbacks of a connection.
package jeus.net;

import java.io.IOException;

/**
 * A ConnectionListener that also takes part in the connection handshake.
 */
public interface AcceptorConnectionListener extends ConnectionListener {
	/** accepting side: answer the handshake by writing msg with data 1 to allow the connection */
	void connectionAllowed(SocketStream s, NetworkControlPacket msg, int type, Object piggybackedData) throws IOException;

	/** called once the handshake has succeeded, on both sides */
	void connectionAccepted(SocketStream s, int type, Object piggybackedData);
}
