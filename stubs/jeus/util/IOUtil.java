// A stand-in for the host application server's I/O configuration helpers (jeus.util.IOUtil).
package jeus.util;

import jeus.util.protocol.ssl.SSLConfig;

public final class IOUtil {
	private IOUtil() {
	}

	/** No SSL is configured for client links here: null means plain sockets. */
	public static SSLConfig getSSLConfigForClient() {
		return null;
	}
}
