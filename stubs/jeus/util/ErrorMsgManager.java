// A stand-in for the host application server's message-code registry (jeus.util.ErrorMsgManager).
package jeus.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Gives every "_NNNN" int field of a message catalogue a code that is unique across catalogues
 * (module base + NNNN), and keeps the level and template of each code for the text lookups.
 * It must not touch JeusLogger or any other catalogue, so that class initialization never cycles.
 */
public final class ErrorMsgManager {
	private static final class Entry {
		final String module;
		final int number;
		final Level level;
		final String template;

		Entry(String module, int number, Level level, String template) {
			this.module = module;
			this.number = number;
			this.level = level;
			this.template = template;
		}
	}

	private static final int MODULE_BLOCK = 100000;
	private static final Map<String, Integer> moduleBases = new ConcurrentHashMap<>();
	private static final Map<Integer, Entry> entries = new ConcurrentHashMap<>();
	private static final Set<Class<?>> initialized = new HashSet<>();

	static {
		moduleBases.put("TM", 1 * MODULE_BLOCK);
		moduleBases.put("OTS", 2 * MODULE_BLOCK);
		moduleBases.put("TMRecovery", 3 * MODULE_BLOCK);
	}

	private ErrorMsgManager() {
	}

	public static synchronized void init(Class<?> catalogue) {
		if (!initialized.add(catalogue))
			return;
		String module = moduleOf(catalogue);
		int base = moduleBases.computeIfAbsent(module, m -> (moduleBases.size() + 1) * MODULE_BLOCK);
		for (Field f : catalogue.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.getType() != int.class
					|| !f.getName().matches("_\\d+"))
				continue;
			int number = Integer.parseInt(f.getName().substring(1));
			int code = base + number;
			try {
				Object level = staticValue(catalogue, f.getName() + "_LEVEL");
				Object template = staticValue(catalogue, f.getName() + "_MSG");
				f.setInt(null, code);
				entries.put(code, new Entry(module, number, level instanceof Level ? (Level) level : null,
						template instanceof String ? (String) template : null));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot assign message code " + catalogue.getName() + "." + f.getName(), e);
			}
		}
	}

	private static String moduleOf(Class<?> catalogue) {
		Object name = staticValue(catalogue, "moduleName");
		if (name instanceof String)
			return (String) name;
		return catalogue.getSimpleName().replaceFirst("^JeusMessage_", "").replaceFirst("\\d+$", "");
	}

	private static Object staticValue(Class<?> c, String field) {
		try {
			return c.getDeclaredField(field).get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public static String getLocalizedString(int code) {
		return format(code, null);
	}

	public static String getLocalizedString(int code, Object arg) {
		return format(code, expand(arg));
	}

	public static String getLocalizedString(int code, Object[] args) {
		return format(code, args);
	}

	/** The text with its "[MODULE-NNNN] " prefix, as used in exception and log messages. */
	public static String getErrorStringMessage(int code, Object arg) {
		return getErrorStringMessage(code, expand(arg));
	}

	public static String getErrorStringMessage(int code, Object[] args) {
		Entry e = entries.get(code);
		if (e == null || e.template == null)
			return format(code, args);
		return "[" + e.module + "-" + e.number + "] " + format(code, args);
	}

	private static Object[] expand(Object arg) {
		return arg instanceof Object[] ? (Object[]) arg : new Object[] { arg };
	}

	private static String format(int code, Object[] args) {
		Entry e = entries.get(code);
		if (e == null || e.template == null) {
			String s = "unknown message code " + code;
			return args == null || args.length == 0 ? s : s + " " + Arrays.deepToString(args);
		}
		String t = e.template;
		if (args == null || args.length == 0 || t.indexOf('{') < 0)
			return t;
		// {n} is replaced here rather than by MessageFormat, because templates contain apostrophes
		StringBuilder sb = new StringBuilder(t.length() + 32);
		int i = 0;
		while (i < t.length()) {
			char c = t.charAt(i);
			int close = c == '{' ? t.indexOf('}', i + 1) : -1;
			if (close > i + 1 && close - i <= 4 && t.substring(i + 1, close).chars().allMatch(Character::isDigit)) {
				int n = Integer.parseInt(t.substring(i + 1, close));
				if (n < args.length) {
					sb.append(args[n]);
					i = close + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
