// A stand-in for the host application server's logging utilities (jeus.util.logging.Utility): hex dumps.
package jeus.util.logging;

import java.util.HexFormat;

public final class Utility {
	private static final HexFormat SPACED = HexFormat.ofDelimiter(" ").withUpperCase();
	private static final HexFormat PLAIN = HexFormat.of().withUpperCase();

	private Utility() {
	}

	/** Upper-case hex, bytes separated by spaces; "null" for a null array. */
	public static String getDump(byte[] b) {
		return b == null ? "null" : SPACED.formatHex(b);
	}

	/** As getDump(byte[]) for the range, clamped to the array. */
	public static String getDump(byte[] b, int off, int len) {
		return dump(SPACED, b, off, len, "null");
	}

	/** Hex of the range with {@code prefix} before each byte and {@code delimiter} between bytes. */
	public static String getDump(byte[] b, int off, int len, String prefix, String delimiter, boolean upperCase) {
		HexFormat f = HexFormat.ofDelimiter(delimiter).withPrefix(prefix);
		return dump(upperCase ? f.withUpperCase() : f, b, off, len, "null");
	}

	/** Upper-case hex without separators; "" for a null array. */
	public static String getDumpWoSpace(byte[] b) {
		return b == null ? "" : PLAIN.formatHex(b);
	}

	public static String getDumpWoSpace(byte[] b, int off, int len) {
		return dump(PLAIN, b, off, len, "");
	}

	/** Parses hex digits (either case) into bytes; null if the text is not valid hex. */
	public static byte[] getBytes(String hex) {
		if (hex == null)
			return null;
		try {
			return PLAIN.parseHex(hex);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String dump(HexFormat f, byte[] b, int off, int len, String ifNull) {
		if (b == null)
			return ifNull;
		int from = Math.max(0, Math.min(off, b.length));
		int to = (int) Math.max(from, Math.min(b.length, (long) off + Math.max(len, 0)));
		return f.formatHex(b, from, to);
	}
}
