// A stand-in for the host application server's logger (jeus.util.logging.JeusLogger), built on java.util.logging.
package jeus.util.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.ErrorMsgManager;

/**
 * A java.util.logging Logger whose extra overloads take an int message code from a JeusMessage_*
 * catalogue, turn it into "[MODULE-NNNN] text" with the parameters filled in, and log it. A
 * Throwable argument is attached to the record as its thrown exception.
 */
public class JeusLogger extends Logger {
	// LogManager holds loggers weakly; this map keeps them (and their levels) alive
	private static final Map<String, JeusLogger> loggers = new ConcurrentHashMap<>();

	protected JeusLogger(String name) {
		super(name, null);
	}

	public static JeusLogger getLogger(String name) {
		return loggers.computeIfAbsent(name, n -> {
			JeusLogger logger = new JeusLogger(n);
			LogManager manager = LogManager.getLogManager();
			if (!manager.addLogger(logger)) {
				// a plain Logger of that name already exists: log through it
				Logger existing = manager.getLogger(n);
				if (existing != null)
					logger.setParent(existing);
			}
			return logger;
		});
	}

	public void logp(Level l, String cls, String mth, int code) {
		write(l, cls, mth, code, null, null);
	}

	public void logp(Level l, String cls, String mth, int code, Object p) {
		write(l, cls, mth, code, expand(p), null);
	}

	public void logp(Level l, String cls, String mth, int code, Object[] p) {
		write(l, cls, mth, code, p, null);
	}

	public void logp(Level l, String cls, String mth, int code, Throwable t) {
		write(l, cls, mth, code, null, t);
	}

	public void logp(Level l, String cls, String mth, int code, Object p, Throwable t) {
		write(l, cls, mth, code, expand(p), t);
	}

	public void logp(Level l, String cls, String mth, int code, Object[] p, Throwable t) {
		write(l, cls, mth, code, p, t);
	}

	public void log(Level l, int code) {
		write(l, null, null, code, null, null);
	}

	public void log(Level l, int code, Object p) {
		write(l, null, null, code, expand(p), null);
	}

	public void log(Level l, int code, Object[] p) {
		write(l, null, null, code, p, null);
	}

	public void log(Level l, int code, Throwable t) {
		write(l, null, null, code, null, t);
	}

	public void log(Level l, int code, Object p, Throwable t) {
		write(l, null, null, code, expand(p), t);
	}

	public void log(Level l, int code, Object p1, Object p2) {
		write(l, null, null, code, new Object[] { p1, p2 }, null);
	}

	public void log(Level l, int code, Object p1, Object p2, Object p3) {
		write(l, null, null, code, new Object[] { p1, p2, p3 }, null);
	}

	public void log(String msg) {
		if (isLoggable(Level.INFO))
			publish(new LogRecord(Level.INFO, msg), null, null);
	}

	private static Object[] expand(Object p) {
		return p instanceof Object[] ? (Object[]) p : new Object[] { p };
	}

	private void write(Level l, String cls, String mth, int code, Object[] params, Throwable t) {
		if (!isLoggable(l))
			return;
		LogRecord record = new LogRecord(l, ErrorMsgManager.getErrorStringMessage(code, params));
		record.setThrown(t);
		publish(record, cls, mth);
	}

	private void publish(LogRecord record, String cls, String mth) {
		if (cls == null) {
			// j.u.l. would report this class as the caller, so find the first frame outside it
			StackWalker.StackFrame caller = StackWalker.getInstance()
					.walk(s -> s.filter(f -> !f.getClassName().equals(JeusLogger.class.getName())).findFirst().orElse(null));
			if (caller != null) {
				cls = caller.getClassName();
				mth = caller.getMethodName();
			}
		}
		record.setSourceClassName(cls);
		record.setSourceMethodName(mth);
		record.setLoggerName(getName());
		log(record);
	}
}
