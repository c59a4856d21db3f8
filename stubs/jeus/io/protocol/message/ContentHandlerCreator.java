// Stand-in for the host application server's I/O library: message codec factory (kept as a marker).
package jeus.io.protocol.message;

/**
 * The stand-in Endpoint frames and serializes messages itself.
 */
public class ContentHandlerCreator {
	public ContentHandlerCreator() {
	}
}
