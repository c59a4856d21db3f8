// Stand-in for the host application server's network library: failure to connect to a remote endpoint.
package jeus.net;

import java.io.IOException;

public class ConnectorException extends IOException {
	private static final long serialVersionUID = -2304675192740138313L;

	public ConnectorException() {
	}

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(Throwable cause) {
		super(cause);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
