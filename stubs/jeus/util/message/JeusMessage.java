// A stand-in for the host application server's message catalogue base class (jeus.util.message.JeusMessage).
package jeus.util.message;

/** Supertype of the JeusMessage_* catalogues; the codes are assigned by ErrorMsgManager.init. */
public abstract class JeusMessage {
	protected JeusMessage() {
	}
}
