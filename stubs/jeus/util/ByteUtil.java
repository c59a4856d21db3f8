// A stand-in for the host application server's byte helpers (jeus.util.ByteUtil); all values are big-endian.
package jeus.util;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteUtil {
	private ByteUtil() {
	}

	public static long convertToLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	public static long convertToLong(byte[] b) {
		return convertToLong(b, 0);
	}

	public static int convertToInt(byte[] b, int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	public static int convertToInt(byte[] b) {
		return convertToInt(b, 0);
	}

	public static int convertToUnsignedShort(byte[] b, int off) {
		return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
	}

	/** Writes the low 16 bits of v (the name's spelling is the one callers use). */
	public static void putUnsingedShort(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 8);
		b[off + 1] = (byte) v;
	}

	public static void putInt(byte[] b, int off, int v) {
		for (int i = 3; i >= 0; i--, v >>>= 8)
			b[off + i] = (byte) v;
	}

	public static void putLong(byte[] b, int off, long v) {
		for (int i = 7; i >= 0; i--, v >>>= 8)
			b[off + i] = (byte) v;
	}

	public static byte[] convertToByte(int v) {
		byte[] b = new byte[4];
		putInt(b, 0, v);
		return b;
	}

	public static byte[] convertToByte(long v) {
		byte[] b = new byte[8];
		putLong(b, 0, v);
		return b;
	}

	public static int readInt(DataInput in) throws IOException {
		return in.readInt();
	}

	public static int getHashCode(byte[] b) {
		return Arrays.hashCode(b);
	}
}
