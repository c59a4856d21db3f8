/*
 * Carries either a plain message with an optional cause, or a message number whose text
 * ErrorMsgManager builds from the given arguments, which are kept for getParameters. The number
 * and arguments are transient, so deserialization brings the number back as 0; readObject turns
 * that into -1, so -1 means no message number in every case.
 */
package jeus.transaction;

import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusLocalizedException;

/**
 * Checked failure of the transaction manager (an IOException, because the link and log layers report it
 * through IOException paths).
 */
public class TMException extends IOException implements JeusLocalizedException {
	private static final long serialVersionUID = 3418807224651538517L;
	private transient int msgID = -1;
	private transient Object[] args;

	public TMException() {
		super();
	}

	public TMException(String s) {
		this(s, null);
	}

	public TMException(Throwable t) {
		this(t == null ? null : t.toString(), t);
	}

	public TMException(int msgID) {
		this(msgID, (Object[]) null, null);
	}

	public TMException(int msgID, Throwable t) {
		this(msgID, (Object[]) null, t);
	}

	public TMException(int msgID, Object arg) {
		this(msgID, arg, null);
	}

	public TMException(int msgID, Object[] args) {
		this(msgID, args, null);
	}

	public TMException(int msgID, Object arg, Throwable t) {
		this(ErrorMsgManager.getErrorStringMessage(msgID, arg), t);
		this.msgID = msgID;
		if (arg != null)
			args = new Object[] { arg };
	}

	public TMException(int msgID, Object[] args, Throwable t) {
		this(ErrorMsgManager.getErrorStringMessage(msgID, args), t);
		this.msgID = msgID;
		this.args = args;
	}

	public TMException(String s, Throwable t) {
		super(s);
		if (t != null)
			initCause(t);
	}

	public int getMessageNumber() {
		return msgID;
	}

	/**
	 * Gives the text of the argument only when exactly one was given; with none or several it
	 * returns null.
	 */
	public Object getParameter() {
		if (args == null || args.length != 1)
			return null;

		return args[0].toString();
	}

	public Object[] getParameters() {
		return args;
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		if (this.msgID == 0)// compatibility
			this.msgID = -1;
	}
}
