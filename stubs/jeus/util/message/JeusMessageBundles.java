// A stand-in for the host application server's message bundle lookup (jeus.util.message.JeusMessageBundles).
package jeus.util.message;

import jeus.util.ErrorMsgManager;

/** The text of a message code with its {n} placeholders filled, without a "[MODULE-NNNN]" prefix. */
public final class JeusMessageBundles {
	private JeusMessageBundles() {
	}

	public static String getMessage(int code) {
		return ErrorMsgManager.getLocalizedString(code);
	}

	public static String getMessage(int code, Object[] args) {
		return ErrorMsgManager.getLocalizedString(code, args);
	}
}
