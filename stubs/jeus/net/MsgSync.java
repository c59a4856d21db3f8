// Stand-in for the host application server's network library: one pending reply of a request.
package jeus.net;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Waits for the reply of one request written with SocketStream.write(x, MsgSync).
 */
public class MsgSync {
	private final long timeout;
	private final CompletableFuture<Object> reply = new CompletableFuture<Object>();

	/** timeout in ms; 0 waits until the reply arrives or the stream closes */
	public MsgSync(long timeout) {
		this.timeout = timeout;
	}

	public Object waitReply() throws IOException, InterruptedException {
		try {
			return timeout > 0 ? reply.get(timeout, TimeUnit.MILLISECONDS) : reply.get();
		} catch (TimeoutException e) {
			throw new SocketTimeoutException("no reply within " + timeout + " ms");
		} catch (ExecutionException e) {
			throw new IOException(e.getCause().getMessage(), e.getCause());
		}
	}

	public void setReply(Object obj) {
		reply.complete(obj);
	}

	void setException(IOException e) {
		reply.completeExceptionally(e);
	}
}
