package jeus.util.properties;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

public class JeusTMProperties extends JeusBootstrapProperties {
	//------------------------------------------------------------------------------
	// get the info for TM
	//------------------------------------------------------------------------------
	// if not specified, JEUS try to register to the TMManager...
	public static final boolean forcedRegister =
		JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.forcedReg", true);
	public static final boolean reliableRegistration =
		JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.checkReg", true);

	/**
	 * If true, joining a TM transaction is disabled (default false).
	 */
	public static final boolean DISABLE_JOIN = getBooleanSystemProperty("jeus.tm.disableJoin", false);


	public static final long COORDINATOR_DESTROY_TIMEOUT =
		getLongSystemProperty("jeus.tm.destroy-timeout", 1800000); // 30 min.

	public static final long COORDINATOR_DESTROY_TIMEOUT_CHECK_INTERVAL =
		getLongSystemProperty("jeus.tm.destroy-timeout-check-interval", 1800000); // 30 min.

	public static final String NAT_PROPERTIES_PATH =
		JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.net.address-mapping-properties", null, null);

	public static final String PROFILE_LISTENER_CLASSES =
		JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.profile.classes", null, null);

	public static final String PROFILE_LISTENER_CLASSES_DELIMITERS = ",; ";

	public static final boolean RECALCULATED_TIMEOUT =
		getBooleanSystemProperty("jeus.tm.propagation.recalculated-timeout", false);

	public static final boolean USE_2PC_ALWAYS =
		getBooleanSystemProperty("jeus.tm.use-2pc-always", false);
	
	//------------------------------------------------------------------
	// TM-related configurations
	//------------------------------------------------------------------
	// if true, no logging...
	/**
	 * NO_LOGGING (default false).
	 * 
	 * If set as true, logging of the transactional status is disabled.
	 */
	public static final boolean NO_LOGGING =
		getBooleanSystemProperty("jeus.tm.noLogging", false);

	/**
	 * REMOVE_INCOMPLETE_TX (default false).
	 * 
	 * If set as true, incomplete transaction logs are removed. Used together
	 * with incompleteTO (default 86400000 milliseconds).
	 */
	public static final boolean REMOVE_INCOMPLETE_TX =
		getBooleanSystemProperty("jeus.tm.removeIncompleteTx", false);

	/**
	 * RECOVERY_RETRIAL (default 30).
	 * 
	 * An upper bound for retries in a recovery for resources managed by TM.
	 */
	public static final int RECOVERY_RETRIAL =
		getIntSystemProperty("jeus.tm.recoveryTrial", 30);

	/**
	 * RECOVERY_INTERVAL (default 120000).
	 * 
	 * The time interval between recovery retries in milliseconds.
	 */
	public static final long RECOVERY_INTERVAL =
		getLongSystemProperty("jeus.tm.recoveryInterval", 120000);

	/**
	 * OTS_REPLAY_INTERVAL (default 10000).
	 * 
	 * Replay interval in milliseconds for OTS.
	 */
	public static final long OTS_REPLAY_INTERVAL =
		getLongSystemProperty("jeus.tm.ots.replayInterval", 10000);

	/**
	 * otsDecisionTO : default value is 60000 (millisecond).
	 * 
	 * Timeout for receiving the transaction decision in OTS.
	 */
	public static final long otsDecisionTO =
		getLongSystemProperty("jeus.tm.ots.decisionTO", 60000);

	public static final boolean NOT_USE_TM =
		getBooleanSystemProperty("jeus.tm.not_use", false);

	public static final String TM_VERSION =
		JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.version", "client");

	//------------------------------------------------------------------
	// Configuration information for client connection of TMModule
	//------------------------------------------------------------------
	/**
	 * Port specified with jeus.tm.port when launching the JVM (default 0).
	 */
	public static final int CLIENT_SPECIFIED_PORT =
		getIntSystemProperty("jeus.tm.port", 0);
	public static final int TMSERVER_FOR_CLIENT_OFFSET = 20;

	// minimum/maximum quantity of TM threads
	public static final int tmMin =
		JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmMin", 2);
	public static final int tmMax =
		JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmMax", 30);

	//---------------------
   	// Core. TM Setup
	//---------------------
	// Use NIO
	public static final boolean isNonBlocking =
		JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.usenio", true);

	public static final long activeTO =
		JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.activeto", 600000);

	public static final long prepareTO =
		JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.prepareto", 120000);

	public static final long preparedTO =
		JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.preparedto", 60000);

	public static final long commitTO =
		JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.committo", 240000);

	public static final long recoveryTO =
		JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.recoveryto", 120000);

	public static final long incompleteTO =
		JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.incompleteto", 86400000);

	/**
	 * Log location.
	 * @jeus.property.default tmlog
	 */
	public static final String TX_LOG_DIR =
		JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.logdir", "tmlog", "tmlog");

	/**
	 * Indicates whether JEUS ignores a broken transaction log file.
	 * @jeus.property.default false
	 */
	public static final boolean IGNORE_BROKEN_TX_LOG_FILE =
		getBooleanSystemProperty("jeus.tm.ignore.broken.log.file", false);

	private static transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
	
	static {
		if(logger.isLoggable(JeusMessage_TM3._5417_LEVEL)) {
			logger.logp(JeusMessage_TM3._5417_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5417, reliableRegistration);
		}
		if(logger.isLoggable(JeusMessage_TM3._5418_LEVEL)) {
			logger.logp(JeusMessage_TM3._5418_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5418, forcedRegister);
		}	
	}
}
