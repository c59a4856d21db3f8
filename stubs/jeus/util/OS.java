// A stand-in for the host application server's platform check (jeus.util.OS).
package jeus.util;

import java.util.Locale;

public final class OS {
	private OS() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
	}
}
