// Stand-in for the host application server's SSL library: holder of the SSL socket factories.
package jeus.util.protocol.ssl;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLConfig {
	private final SSLSocketFactory socketFactory;
	private final SSLServerSocketFactory serverSocketFactory;

	public SSLConfig(SSLSocketFactory socketFactory, SSLServerSocketFactory serverSocketFactory) {
		this.socketFactory = socketFactory;
		this.serverSocketFactory = serverSocketFactory;
	}

	public SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}

	public SSLServerSocketFactory getServerSocketFactory() {
		return serverSocketFactory;
	}
}
