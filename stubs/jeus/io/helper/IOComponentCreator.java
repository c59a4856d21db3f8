// Stand-in for the host application server's I/O library: selects the socket I/O model (kept as a marker).
package jeus.io.helper;

import jeus.util.protocol.ssl.SSLConfig;

/**
 * type 1 = non-blocking, 2 = blocking. The stand-in Endpoint serves both with blocking sockets.
 */
public class IOComponentCreator {
	private final int type;
	private final String name;
	private final SSLConfig sslConfig;

	public IOComponentCreator(int type, String name, SSLConfig sslConfig) {
		this.type = type;
		this.name = name;
		this.sslConfig = sslConfig;
	}
}
