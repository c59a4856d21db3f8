package jeus.transaction;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import jeus.net.SocketID;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM3;

/**
 * Identity of a transaction manager: its location (ip, port, virtual port) and its start time, which tells
 * one run from the next. Byte form (part of every GTID):
 * [ip length (1)][ip][port (2, unsigned)][virtual port (4)][start time (4)], the start time last.
 */
public class TMInfo extends SocketID {
	private static final long serialVersionUID = -3377612044165906141L;
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private static final int FIXED_LENGTH = 1 + 2 + 4 + 4;

	private final byte[] ip;
	private int port;
	private final int time;
	private final int vport;

	private transient String ipString;

	public TMInfo(byte[] ip, int port, int time, int vport) {
		this.ip = ip;
		this.port = port;
		this.time = time;
		this.vport = vport;

		if (logger.isLoggable(JeusMessage_TM3._5301_LEVEL))
			logger.logp(JeusMessage_TM3._5301_LEVEL, "TMInfo", "<init>", JeusMessage_TM3._5301, this);
	}

	public TMInfo(byte[] buf, int offset) {
		int ipLength = buf[offset++] & 0xFF;
		ip = Arrays.copyOfRange(buf, offset, offset + ipLength);
		offset += ipLength;
		port = ByteUtil.convertToUnsignedShort(buf, offset);
		offset += 2;
		vport = ByteUtil.convertToInt(buf, offset);
		offset += 4;
		time = ByteUtil.convertToInt(buf, offset);

		if (logger.isLoggable(JeusMessage_TM3._5302_LEVEL))
			logger.logp(JeusMessage_TM3._5302_LEVEL, "TMInfo", "<init>", JeusMessage_TM3._5302, this);
	}

	public int getByteLength() {
		return FIXED_LENGTH + ip.length;
	}

	public byte[] toBytes() {
		byte[] result = new byte[getByteLength()];
		toBytes(result, 0);
		return result;
	}

	/** Writes the byte form at offset and returns the offset after it. */
	public int toBytes(byte[] result, int offset) {
		result[offset++] = (byte) ip.length;
		System.arraycopy(ip, 0, result, offset, ip.length);
		offset += ip.length;
		ByteUtil.putUnsingedShort(result, offset, port);
		offset += 2;
		ByteUtil.putInt(result, offset, vport);
		offset += 4;
		ByteUtil.putInt(result, offset, time);
		return offset + 4;
	}

	public byte[] getIPAddress() {
		if (logger.isLoggable(JeusMessage_TM3._5304_LEVEL))
			logger.logp(JeusMessage_TM3._5304_LEVEL, "TMInfo", "getIPAddress", JeusMessage_TM3._5304, ipText());

		return ip;
	}

	public String getIPString() {
		if (logger.isLoggable(JeusMessage_TM3._5305_LEVEL))
			logger.logp(JeusMessage_TM3._5305_LEVEL, "TMInfo", "getIPString", JeusMessage_TM3._5305, ipText());

		return ipText();
	}

	private String ipText() {
		if (ipString == null) {
			try {
				ipString = InetAddress.getByAddress(ip).getHostAddress();
			} catch (UnknownHostException e) {// not an IPv4/IPv6 length
				ipString = Utility.getDumpWoSpace(ip);
			}
		}

		return ipString;
	}

	public String getHost() {
		return ipText();
	}

	public int getPort() {
		if (logger.isLoggable(JeusMessage_TM3._5307_LEVEL))
			logger.logp(JeusMessage_TM3._5307_LEVEL, "TMInfo", "getPort", JeusMessage_TM3._5307, String.valueOf(port));

		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTime() {
		if (logger.isLoggable(JeusMessage_TM3._5308_LEVEL))
			logger.logp(JeusMessage_TM3._5308_LEVEL, "TMInfo", "getTime", JeusMessage_TM3._5308, String.valueOf(time));

		return time;
	}

	public int getVirtualPort() {
		return vport;
	}

	/** null when the TM has no virtual port (a client, or a TM on its own listener). */
	public String getVirtualID() {
		return vport > 0 ? String.valueOf(vport) : null;
	}

	/** Clients have the virtual port -1. */
	public boolean isServer() {
		return vport != -1;
	}

	/** Text of the GTID that this TM gives to the local transaction id ltid. */
	public String getGTID(long ltid) {
		return new GTID(this, ltid).toString();
	}

	/** Whether gtid was made by a TM at this location, in this run or an earlier one. */
	public boolean isGeneratedAtThisTM(GTID gtid) {
		return gtid != null && isSameLocation(gtid.getTMInfo());
	}

	public boolean isSameLocation(TMInfo other) {
		return other != null && port == other.port && vport == other.vport && Arrays.equals(ip, other.ip);
	}

	public TMInfo cloneTMInfoExceptTime() {
		return new TMInfo(ip, port, 0, vport);
	}

	/** Location without the start time, stable across restarts and usable in a file name. */
	public String getLocationString() {
		return ipText().replace(':', '_') + "_" + port + "_" + vport;
	}

	/** Same location, and the same run unless either side has no time (a clone without time). */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof TMInfo))
			return false;

		TMInfo other = (TMInfo) obj;
		return isSameLocation(other) && (time == other.time || time == 0 || other.time == 0);
	}

	/** Ignores the time, so that a clone without time finds its timed entry. */
	public int hashCode() {
		return (Arrays.hashCode(ip) * 31 + port) * 31 + vport;
	}

	public String toString() {
		return "TMInfo[" + ipText() + ":" + port + ", vport=" + vport + ", time=" + time + "]";
	}
}
