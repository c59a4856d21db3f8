// Stand-in for the host application server's network library: the identity and address of an endpoint.
package jeus.net;

import java.io.Serializable;

/**
 * Identity and listening address of a network endpoint. Subclasses supply equality.
 */
public abstract class SocketID implements Serializable {
	private static final long serialVersionUID = 3577160417043811961L;

	public abstract String getHost();

	public abstract int getPort();

	/** null for an endpoint that listens on a real port */
	public abstract String getVirtualID();
}
