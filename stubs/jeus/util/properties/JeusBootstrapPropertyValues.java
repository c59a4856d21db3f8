// A stand-in for the host application server's bootstrap property reader (jeus.util.properties.JeusBootstrapPropertyValues).
package jeus.util.properties;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;

/**
 * Reads JVM system properties with defaults. A missing property, a value that does not parse, or
 * a SecurityException gives the default.
 */
public final class JeusBootstrapPropertyValues {
	private JeusBootstrapPropertyValues() {
	}

	private static String read(String key) {
		try {
			return System.getProperty(key);
		} catch (SecurityException e) {
			JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
			if (logger.isLoggable(JeusMessage_TM0._1323_LEVEL))
				logger.logp(JeusMessage_TM0._1323_LEVEL, "JeusBootstrapPropertyValues", "read", JeusMessage_TM0._1323, e);
			return null;
		}
	}

	public static boolean getBooleanSystemProperty(String key, boolean def) {
		String v = read(key);
		if (v == null)
			return def;
		v = v.trim();
		return v.equalsIgnoreCase("true") ? true : v.equalsIgnoreCase("false") ? false : def;
	}

	public static int getIntSystemProperty(String key, int def) {
		String v = read(key);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long getLongSystemProperty(String key, long def) {
		String v = read(key);
		try {
			return v == null ? def : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String getSystemProperty(String key, String def) {
		String v = read(key);
		return v == null ? def : v;
	}

	/** {@code def} when the property is absent, {@code defIfEmpty} when it is set but blank. */
	public static String getSystemProperty(String key, String def, String defIfEmpty) {
		String v = read(key);
		return v == null ? def : v.trim().isEmpty() ? defIfEmpty : v;
	}
}
