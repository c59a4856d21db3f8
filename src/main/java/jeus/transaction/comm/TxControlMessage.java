/*
 * A serializable control request or reply: a byte type fixed at construction plus an optional
 * payload array set afterwards.
 */
package jeus.transaction.comm;

import java.io.Serializable;

final class TxControlMessage implements Serializable {
	private final byte type;
	private Object[] data;

	public TxControlMessage(byte type) {
		this.type = type;
	}

	public final void setData(Object[] data) {
		this.data = data;
	}

	public final byte getType() {
		return type;
	}

	public final Object[] getData() {
		return data;
	}
}
