// A stand-in for the host application server's interface of exceptions carrying a message code (jeus.util.JeusLocalizedException).
package jeus.util;

public interface JeusLocalizedException {
	int getMessageNumber();

	Object getParameter();

	Object[] getParameters();

	Throwable getCause();
}
