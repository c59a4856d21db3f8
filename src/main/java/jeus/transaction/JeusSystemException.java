/*
 * JTA SystemException that carries an optional message number and arguments, resolves its text
 * through ErrorMsgManager, and keeps its own cause field, which getCause returns.
 */
package jeus.transaction;

import java.io.IOException;
import java.io.ObjectInputStream;

import javax.transaction.SystemException;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusLocalizedException;

final class JeusSystemException extends SystemException implements JeusLocalizedException {
	private static final long serialVersionUID = -4583565973883678508L;
	/**
	 * The value -1 means the exception was built from plain text; being transient, this field and
	 * args are lost in serialization.
	 */
	private transient int msgID = -1;
	private transient Object[] args;
	private Throwable t;

	public JeusSystemException(String s) {
		this(s, null);
	}

	public JeusSystemException(Throwable t) {
		this(null, t);
	}

	public JeusSystemException(int msgID) {
		this(msgID, (Object[]) null, null);
	}

	public JeusSystemException(int msgID, Throwable t) {
		this(msgID, (Object[]) null, t);
	}

	public JeusSystemException(int msgID, Object arg) {
		this(msgID, arg, null);
	}

	public JeusSystemException(int msgID, Object[] args) {
		this(msgID, args, null);
	}

	/**
	 * A single non-null argument is wrapped in a one-element array; a null argument leaves args
	 * null.
	 */
	public JeusSystemException(int msgID, Object arg, Throwable t) {
		this(ErrorMsgManager.getErrorStringMessage(msgID, arg), t);
		this.msgID = msgID;
		if (arg != null)
			args = new Object[] { arg };
	}

	public JeusSystemException(int msgID, Object[] args, Throwable t) {
		this(ErrorMsgManager.getErrorStringMessage(msgID, args), t);
		this.msgID = msgID;
		this.args = args;
	}
	
	public JeusSystemException(String s, Throwable t) {
		super(s);
		this.t = t;
	}

	public int getMessageNumber() {
		return msgID;
	}

	public Object getParameter() {
		// Only a single argument is reported, as its string form; no arguments or several give
		// null.
		if (args == null || args.length != 1)
			return null;

		return args[0].toString();
	}

	public Object[] getParameters() {
		return args;
	}
	
	public Throwable getCause() {
		return t;
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		// A deserialized transient int starts at 0, so it is mapped back to -1, the marker for no
		// message number.
		if (this.msgID == 0)// compatibility
			this.msgID = -1;
	}
}
