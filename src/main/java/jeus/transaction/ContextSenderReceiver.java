/*
 * Parses and produces transaction propagation contexts, routing every static call to one
 * replaceable delegate that starts as the client implementation. The readTMCtx methods choose a
 * layout by the first byte, rebuild the raw context and, for imported transactions, an XidImpl,
 * and hand both to the delegate. They return 0 for a null context or one the delegate does not
 * accept, 1 for a transaction, and 2 for an accepted Java EE format context.
 */
package jeus.transaction;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;

import javax.transaction.xa.Xid;

import jeus.transaction.client.ClientContextSenderReceiver;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;

public abstract class ContextSenderReceiver {
	protected static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	public static final byte[] nullTxBytes = new byte[]{-1};

	/**
	 * Shared by all the static methods, so a replacement takes effect for every later call.
	 */
	private static ContextSenderReceiver delegate;
	
	static {
		delegate = new ClientContextSenderReceiver();
	}

	public static void setContextSenderReceiver(ContextSenderReceiver delegate) {
		ContextSenderReceiver.delegate = delegate;
	}
	
	protected abstract boolean processContextPropagated(byte[] ctx, Xid xid) throws TMNotAvailableException;
	public static boolean contextPropagated(byte[] ctx, Xid xid) throws TMNotAvailableException {
		return delegate.processContextPropagated(ctx, xid);
	}
	
	protected abstract byte[] processGetPropagationContext(HashMap<String, Object> contextMap);
	protected abstract PropagationContext processGetContext();

	public static byte[] getPropagationContext() {
		return delegate.processGetPropagationContext(new HashMap<String, Object>());
	}

	public static byte[] getPropagationContext(HashMap<String, Object> contextMap) {
		return delegate.processGetPropagationContext(contextMap);
	}

	public static PropagationContext getContext() {
		return delegate.processGetContext();
	}
	
	/**
	 * Consumes exactly one context from the stream, so the caller's read position afterwards sits
	 * just past it.
	 */
	public static int readTMCtx(DataInput din) throws IOException {
		byte len = din.readByte();
		if (len == PropagationContext.TYPE_NULL_CTX) {//null tx
			byte[] ctx = new byte[] { len };
			contextPropagated(ctx, null);
			return 0;
		} else if (len == PropagationContext.TYPE_UNSPECIFIED_CTX) {//tx
			// The type byte plus the four bytes after it form the context passed on, and no XID
			// goes with it.
			byte[] ctx = new byte[5];
			ctx[0] = len;
			din.readFully(ctx, 1, 4);
			contextPropagated(ctx, null);
			return 1;
		} else if (len == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) {//imported tx
			byte[] ctx = new byte[5];
			ctx[0] = len;
			din.readFully(ctx, 1, 4);
			// An imported transaction also carries its global id, branch qualifier and format id,
			// read in that order to build the XID.
			byte[] gtid = readByteArray(din);
			byte[] bq = readByteArray(din);
			int formatID = ByteUtil.readInt(din);
			XidImpl xid = new XidImpl(gtid, bq, formatID);
			contextPropagated(ctx, xid);
			return 1;
		} else {//java ee itx format
			byte len2 = din.readByte();
			// This byte is not a type marker: together with the next byte it gives the body
			// length, and both bytes stay at the front of ctx ahead of the body.
			int length = ByteUtil.convertToUnsignedShort(new byte[] { len, len2 }, 0);
			byte[] ctx = new byte[length + 2];
			ctx[0] = len;
			ctx[1] = len2;
			din.readFully(ctx, 2, length);
			if (contextPropagated(ctx, null))
				return 2;
			return 0;
		}
	}
	
	/**
	 * Uses the same layouts as the stream variant, read from the start of the array; an
	 * IOException is rethrown as a RuntimeException.
	 */
	public static int readTMCtx(byte[] bytes) {
		int offset = 0;
		try {
			byte len = bytes[offset++];
			if (len == PropagationContext.TYPE_NULL_CTX) {//null tx
				byte[] ctx = new byte[] { len };
				contextPropagated(ctx, null);
				return 0;
			} else if (len == PropagationContext.TYPE_UNSPECIFIED_CTX) {//tx
				byte[] ctx = new byte[5];
				ctx[0] = len;
				System.arraycopy(bytes, offset, ctx, 1, 4);
				contextPropagated(ctx, null);
				return 1;
			} else if (len == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) {//imported tx
				byte[] ctx = new byte[5];
				ctx[0] = len;
				System.arraycopy(bytes, offset, ctx, 1, 4);
				offset += 4;
				int gtidlength = bytes[offset++];
				byte[] gtid = new byte[gtidlength];
				System.arraycopy(bytes, offset, gtid, 0, gtidlength);
				offset += gtidlength;
				int bqlength = bytes[offset++];
				byte[] bq = new byte[bqlength];
				System.arraycopy(bytes, offset, bq, 0, bqlength);
				offset += bqlength;
				int formatID = ByteUtil.convertToInt(bytes, offset);
				XidImpl xid = new XidImpl(gtid, bq, formatID);
				contextPropagated(ctx, xid);
				return 1;
			} else {//java ee itx format
				// The whole array, length header included, is copied and passed on unchanged.
				byte[] ctx = new byte[bytes.length];
				System.arraycopy(bytes, 0, ctx, 0, bytes.length);
				if (contextPropagated(ctx, null))
					return 2;
				return 0;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The length is one signed byte, so a negative value fails and at most 127 bytes are read.
	 */
	public static byte[] readByteArray(DataInput din) throws IOException {
		int length = din.readByte();
		if (length < 0)
			throw new IOException();
		byte[] gtid = new byte[length];
		din.readFully(gtid, 0, length);
		return gtid;
	}
}
