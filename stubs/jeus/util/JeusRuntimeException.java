// A stand-in for the host application server's unchecked coded exception (jeus.util.JeusRuntimeException).
package jeus.util;

/** An unchecked exception whose message is the text of a JeusMessage_* code. */
public class JeusRuntimeException extends RuntimeException implements JeusLocalizedException {
	private static final long serialVersionUID = 1L;

	private final int msgID;
	private final Object[] args;

	public JeusRuntimeException(Throwable cause) {
		super(cause);
		this.msgID = -1;
		this.args = null;
	}

	public JeusRuntimeException(int msgID) {
		this(msgID, (Object[]) null);
	}

	public JeusRuntimeException(int msgID, Object arg) {
		this(msgID, arg instanceof Object[] ? (Object[]) arg : new Object[] { arg });
	}

	public JeusRuntimeException(int msgID, Object[] args) {
		super(ErrorMsgManager.getErrorStringMessage(msgID, args));
		this.msgID = msgID;
		this.args = args;
	}

	public int getMessageNumber() {
		return msgID;
	}

	public Object getParameter() {
		return args == null || args.length == 0 ? null : args[0];
	}

	public Object[] getParameters() {
		return args;
	}
}
