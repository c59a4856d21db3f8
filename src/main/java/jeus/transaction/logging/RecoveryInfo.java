/*
 * Collects the data gathered for a recovery pass: a start time, the list of incomplete
 * transactions, log files, a data-source log file and data-source entries. Setters and adders are
 * public, while getters are package-private, so only this package reads the result back. Each
 * accessor writes a trace message through JeusLogger at its own message level, checked first with
 * isLoggable so the message arguments are built only when that level is enabled.
 */
package jeus.transaction.logging;

import java.io.File;
import java.util.Vector;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

/**
 * this class contains information for recovery.
 */
final class RecoveryInfo {
	private final static transient JeusLogger logger = JeusLogger.getLogger(
			"jeus.transaction");

	/**
	 * Zero until setStarttime is called.
	 */
	private int starttime;
	/**
	 * Null until setIncompleteTxList is called; the given Vector is stored as is, not copied.
	 */
	private Vector incompleteTxList;
	
	/**
	 * Starts with capacity 5 and grows as entries are added; duplicates are kept.
	 */
	private final Vector logFiles = new Vector(5);
	/**
	 * Null until setDSLogFile is called.
	 */
	private File dsLogFile = null;
	private final Vector dataSourceList = new Vector(5);

	public RecoveryInfo() {
		if (logger.isLoggable(JeusMessage_TM2._4801_LEVEL))
			logger.logp(JeusMessage_TM2._4801_LEVEL, "RecoveryInfo", "<init>", JeusMessage_TM2._4801);
	}

	public final void setStarttime(int starttime) {
		if (logger.isLoggable(JeusMessage_TM2._4802_LEVEL))
			logger.logp(JeusMessage_TM2._4802_LEVEL, "RecoveryInfo", "setStarttime", JeusMessage_TM2._4802,
					new Integer(starttime));
		this.starttime = starttime;
	}

	final int getStarttime() {
		if (logger.isLoggable(JeusMessage_TM2._4803_LEVEL))
			logger.logp(JeusMessage_TM2._4803_LEVEL, "RecoveryInfo", "getStarttime", JeusMessage_TM2._4803,
					new Integer(starttime));
		return starttime;
	}

	public final void setIncompleteTxList(Vector incompleteTxList) {
		if (logger.isLoggable(JeusMessage_TM2._4804_LEVEL))
			logger.logp(JeusMessage_TM2._4804_LEVEL, "RecoveryInfo", "setIncompleteTxList", JeusMessage_TM2._4804,
					new Integer(incompleteTxList.size()));
		// The caller's Vector is kept by reference, so later changes to it show through
		// getIncompleteTxList.
		this.incompleteTxList = incompleteTxList;
	}

	final Vector getIncompleteTxList() {
		if (logger.isLoggable(JeusMessage_TM2._4805_LEVEL))
			logger.logp(JeusMessage_TM2._4805_LEVEL, "RecoveryInfo", "getIncompleteTxList", JeusMessage_TM2._4805);
		return incompleteTxList;
	}

	public final void addDataSourceInfo(Object log) {
		if (logger.isLoggable(JeusMessage_TM2._4806_LEVEL))
			logger.logp(JeusMessage_TM2._4806_LEVEL, "RecoveryInfo", "addDataSourceInfo", JeusMessage_TM2._4806, log);
		// Entries are appended in call order with no check for repeats.
		dataSourceList.add(log);
	}

	final Vector getDataSourceList() {
		if (logger.isLoggable(JeusMessage_TM2._4807_LEVEL))
			logger.logp(JeusMessage_TM2._4807_LEVEL, "RecoveryInfo", "getDataSourceList", JeusMessage_TM2._4807);
		// Returns the live internal Vector, so changes made by the caller alter this object.
		return dataSourceList;
	}

	public final void addLogFile(Object log) {
		if (logger.isLoggable(JeusMessage_TM2._4808_LEVEL))
			logger.logp(JeusMessage_TM2._4808_LEVEL, "RecoveryInfo", "addLogFile", JeusMessage_TM2._4808, log);
		logFiles.add(log);
	}

	final Vector getLogFiles() {
		if (logger.isLoggable(JeusMessage_TM2._4809_LEVEL))
			logger.logp(JeusMessage_TM2._4809_LEVEL, "RecoveryInfo", "getLogFiles", JeusMessage_TM2._4809);
		return logFiles;
	}

	public final void setDSLogFile(File log) {
		if (logger.isLoggable(JeusMessage_TM2._4810_LEVEL))
			logger.logp(JeusMessage_TM2._4810_LEVEL, "RecoveryInfo", "setDSLogFile", JeusMessage_TM2._4810, log);
		this.dsLogFile = log;
	}

	final File getDSLogFile() {
		if (logger.isLoggable(JeusMessage_TM2._4811_LEVEL))
			logger.logp(JeusMessage_TM2._4811_LEVEL, "RecoveryInfo", "getDSLogFile", JeusMessage_TM2._4811, dsLogFile);
		return dsLogFile;
	}
}
