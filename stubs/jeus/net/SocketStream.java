// Stand-in for the host application server's network library: one framed connection to a remote endpoint.
package jeus.net;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One connection. A buffer from getByteBuffer is sent as bytes [0, position) without a flip, and is delivered
 * to the peer's listener as exactly that byte[]. Objects travel by Java serialization.
 */
public abstract class SocketStream {
	public ByteBuffer getByteBuffer(int size) {
		return ByteBuffer.allocate(size);
	}

	public ByteBuffer getRequestByteBuffer(int size) {
		return ByteBuffer.allocate(size);
	}

	public abstract void write(ByteBuffer buffer) throws IOException;

	/** request: the reply completes sync */
	public abstract void write(ByteBuffer buffer, MsgSync sync) throws IOException;

	public abstract void write(Object obj) throws IOException;

	/** request: the reply completes sync */
	public abstract void write(Object obj, MsgSync sync) throws IOException;

	/** replies to the request that the calling thread is processing in receiveMessage */
	public abstract void writeReply(Object obj) throws IOException;

	/** closes the connection; idempotent */
	public abstract void destroy();

	/** the remote endpoint */
	public abstract SocketID getSocketID();

	public abstract ConnectionListener getListener();
}
