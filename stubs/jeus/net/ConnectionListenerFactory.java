// Stand-in for the host application server's network library: creates the listener of each connection.
package jeus.net;

import java.net.Socket;

public interface ConnectionListenerFactory {
	/** socketID is the remote endpoint's identity */
	ConnectionListener createConnectionListener(Socket socket, SocketID socketID);
}
