// Stand-in for the host application server's network library: the location key of a remote node.
package jeus.net.impl;

import java.util.Objects;

/**
 * Location of a node (host, port, virtual id), without any start time. Used as a map and set key.
 */
public final class NodeInfo {
	private final String host;
	private final int port;
	private final String virtualID;

	public NodeInfo(String host, int port, String virtualID) {
		this.host = host;
		this.port = port;
		this.virtualID = virtualID;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NodeInfo)) {
			return false;
		}
		NodeInfo n = (NodeInfo) o;
		return port == n.port && Objects.equals(host, n.host) && Objects.equals(virtualID, n.virtualID);
	}

	public int hashCode() {
		return Objects.hash(host, port, virtualID);
	}

	public String toString() {
		return host + ":" + port + (virtualID == null ? "" : "/" + virtualID);
	}
}
