/*
 * Holds the log message catalog for the transaction manager module. Each message is three static
 * fields that share a numeric suffix: an int code, a java.util.logging Level, and a text pattern
 * with numbered {n} placeholders. The class has no methods. Callers read the level and pattern
 * fields when they log, and the int fields carry the code. The static initializer hands the class
 * object to ErrorMsgManager.init when the class is first initialized. Number ranges follow the
 * transaction's life: coordinator registration, commit and rollback, thread association, resource
 * enlistment and shutdown.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Declared final, so every message lives here as a fixed set of fields. A message is added by
 * declaring _NNNN, _NNNN_LEVEL and _NNNN_MSG with the same number. In this class, that shared
 * suffix is the only link between the three fields.
 */
public final class JeusMessage_TM3 extends JeusMessage {
	/**
	 * A static final String literal is a compile-time constant. Other classes that read moduleName
	 * get the value inlined at their compile time, and that read does not trigger this class's
	 * static initializer.
	 */
	public static final String moduleName = "TM";

	/**
	 * The code fields are neither final nor assigned at their declaration, so by Java default each
	 * holds 0 until something writes it. Because they are not constants, reading one from another
	 * class does force class initialization. That initialization runs the ErrorMsgManager.init
	 * call at the end of this class first.
	 */
	public static int _5001;
	/**
	 * Level objects are not compile-time constants, so the first read of any _LEVEL field also
	 * initializes the class. FINER ranks below FINE. A logger at the java.util.logging default
	 * INFO threshold drops this message.
	 */
	public final static Level _5001_LEVEL = Level.FINER;
	/**
	 * The placeholders are used out of textual order: {1} is the transaction ID and {0} is where
	 * the TM runs. Formatted with arguments ("hostA", "tx7"), the text reads "...that has the ID
	 * tx7 that was created by the TM in hostA." _MSG fields are compile-time constants inlined
	 * into callers, so callers must be recompiled before edited text shows up in their output.
	 */
	public final static String _5001_MSG = "Initializing the delegator of the root coordinator that manages the transaction that has the ID {1} that was created by the TM in {0}.";	

	public static int _5004;
	public final static Level _5004_LEVEL = Level.FINER;
	/**
	 * Messages 5004 to 5008 pair an attempt logged at FINER, which names the transaction, with a
	 * dispatch confirmation at FINE that takes no arguments. With a threshold of FINE, only the
	 * confirmations 5005 and 5008 appear.
	 */
	public final static String _5004_MSG = "Attempting to register the current sub-coordinator in the root coordinator that is associated with the transaction {0}.";	

	public static int _5005;
	public final static Level _5005_LEVEL = Level.FINE;
	public final static String _5005_MSG = "The registration message has been dispatched.";	

	public static int _5006;
	public final static Level _5006_LEVEL = Level.FINEST;
	/**
	 * FINEST is the lowest named level. This message appears only when the logger and handler
	 * thresholds are FINEST or ALL.
	 */
	public final static String _5006_MSG = "Returning the root coordinator info {0}.";	

	public static int _5007;
	public final static Level _5007_LEVEL = Level.FINER;
	public final static String _5007_MSG = "Attempting to send a flush request to the root coordinator that is associated with the transaction {0}.";	

	public static int _5008;
	public final static Level _5008_LEVEL = Level.FINE;
	public final static String _5008_MSG = "The flush message has been dispatched.";	

	public static int _5101;
	public final static Level _5101_LEVEL = Level.FINER;
	/**
	 * Messages 5101 to 5127 cover commit and rollback. This one marks the path where no
	 * coordinator is set and the transaction comes from the current thread. _5103 marks the path
	 * with an explicit coordinator.
	 */
	public final static String _5101_MSG = "The coordinator is not set. Attempting to commit a transaction that is associated with the current thread.";

	public static int _5102;
	public final static Level _5102_LEVEL = Level.INFO;
	/**
	 * INFO and higher pass a logger left at the default INFO threshold. The timeout case here and
	 * the no-transaction case in _5104 are therefore visible without raising the log level.
	 */
	public final static String _5102_MSG = "The transaction that is associated with the current thread has already timed out.";

	public static int _5103;
	public final static Level _5103_LEVEL = Level.FINER;
	public final static String _5103_MSG = "Attempting to commit a transaction that is associated with the coordinator {0}.";

	public static int _5104;
	public final static Level _5104_LEVEL = Level.INFO;
	public final static String _5104_MSG = "Committing a transaction failed because there are no transactions that are associated with the current thread.";

	public static int _5105;
	public final static Level _5105_LEVEL = Level.FINER;
	public final static String _5105_MSG = "The current transaction {0} is starting the commit process.";

	public static int _5106;
	public final static Level _5106_LEVEL = Level.WARNING;
	public final static String _5106_MSG = "Because the current transaction's status is not valid, the {0} operation will be aborted. gtid = {1}, status = {2}";

	public static int _5107;
	public final static Level _5107_LEVEL = Level.INFO;
	/**
	 * {0} takes the global transaction ID and {1} takes the timed-out flag. A caller passing
	 * ("g1", true) gets "...gtid = g1, isTimedOut = true".
	 */
	public final static String _5107_MSG = "The current transaction is marked as rollback only. Forcibly rolling back the transaction. gtid = {0}, isTimedOut = {1}";

	public static int _5108;
	public final static Level _5108_LEVEL = Level.FINER;
	/**
	 * Messages 5108, 5109 and 5110 describe one choice made by how many resources are enlisted.
	 * Zero local resources ends with the transaction treated as complete. Exactly one picks
	 * one-phase commit. Two or more, or any sub-coordinator, picks two-phase commit. For example,
	 * three enlisted resources lead to _5110.
	 */
	public final static String _5108_MSG = "No local resource is enlisted in the current transaction {0}. The transaction will be treated as complete.";

	public static int _5109;
	public final static Level _5109_LEVEL = Level.FINER;
	public final static String _5109_MSG = "A single local resource is enlisted in the current transaction {0}. Use the one-phase commit protocol for optimization.";

	public static int _5110;
	public final static Level _5110_LEVEL = Level.FINER;
	public final static String _5110_MSG = "A sub-coordinator exists, or two or more local resources are included in the current transaction {0}. Using the two-phase commit protocol.";

	public static int _5111;
	public final static Level _5111_LEVEL = Level.FINER;
	public final static String _5111_MSG = "Attempting to prepare the current transaction {0}.";

	public static int _5112;
	public final static Level _5112_LEVEL = Level.FINER;
	/**
	 * Here {1} comes before {0} in the text. The caller passes the transaction first and the
	 * decision second. ("tx7", "COMMIT") yields "...the global decision COMMIT for the current
	 * transaction tx7."
	 */
	public final static String _5112_MSG = "The result of the prepare process is the global decision {1} for the current transaction {0}.";

	public static int _5113;
	public final static Level _5113_LEVEL = Level.FINER;
	public final static String _5113_MSG = "Attempting to commit the current transaction {0}.";

	public static int _5114;
	public final static Level _5114_LEVEL = Level.FINER;
	public final static String _5114_MSG = "Attempting to roll back the current transaction {0}.";

	public static int _5115;
	public final static Level _5115_LEVEL = Level.FINER;
	/**
	 * The read-only outcome is logged as complete, like the zero-resource case in _5108, with the
	 * transaction as its only argument.
	 */
	public final static String _5115_MSG = "The current transaction {0} is read-only. The transaction will be treated as complete.";

	public static int _5116;
	public final static Level _5116_LEVEL = Level.FINER;
	/**
	 * Uses the same argument order as _5112: {0} is the transaction and {1} is the decision,
	 * although the decision appears first in the text.
	 */
	public final static String _5116_MSG = "The result is the decision {1} for the current transaction {0}.";

	public static int _5117;
	public final static Level _5117_LEVEL = Level.FINER;
	/**
	 * Messages 5117 to 5122 mirror the commit messages 5101 to 5105 for rollback. They have the
	 * same level pattern: FINER for progress, and INFO for timeout and missing-transaction cases.
	 */
	public final static String _5117_MSG = "Attempting to roll back the transaction that is associated with the current thread.";

	public static int _5118;
	public final static Level _5118_LEVEL = Level.INFO;
	public final static String _5118_MSG = "A transaction that is associated with the current thread has already timed out.";

	public static int _5119;
	public final static Level _5119_LEVEL = Level.FINER;
	public final static String _5119_MSG = "Attempting to roll back a transaction that is associated with the coordinator {0}.";

	public static int _5120;
	public final static Level _5120_LEVEL = Level.INFO;
	public final static String _5120_MSG = "Rolling back a transaction failed because there are no transactions that are associated with the current thread.";

	public static int _5122;
	public final static Level _5122_LEVEL = Level.FINER;
	public final static String _5122_MSG = "The current transaction {0} is starting the rollback process.";

	public static int _5124;
	public final static Level _5124_LEVEL = Level.FINER;
	public final static String _5124_MSG = "";

	public static int _5125;
	public final static Level _5125_LEVEL = Level.INFO;
	/**
	 * {0} receives the status that was found invalid. This status check ends in rollback, while
	 * _5106 is a WARNING that an operation is aborted.
	 */
	public final static String _5125_MSG = "The transaction has been rolled back because the transaction status, {0}, is not valid.";

	public static int _5126;
	public final static Level _5126_LEVEL = Level.INFO;
	public final static String _5126_MSG = "jeus internal tx status is unknown";

	public static int _5127;
	public final static Level _5127_LEVEL = Level.INFO;
	/**
	 * Neither this message nor _5126 has placeholders, so any argument passed with them has no
	 * place in the text.
	 */
	public final static String _5127_MSG = "transaction manager must be initialized before starting recovery";

	public static int _5201;
	public final static Level _5201_LEVEL = Level.FINEST;
	/**
	 * {1} is a timeout in milliseconds. _5901 reports a timeout in seconds, so callers must pass
	 * values in the unit each text names.
	 */
	public final static String _5201_MSG = "Scheduling the timer of the transaction {0} by setting the timeout to {1} milliseconds.";

	public static int _5202;
	public final static Level _5202_LEVEL = Level.FINEST;
	/**
	 * Shares its wording with _5903. The distinct codes let the two call sites be told apart in
	 * output.
	 */
	public final static String _5202_MSG = "Returning the associated coordinator {0}.";

	public static int _5301;
	public final static Level _5301_LEVEL = Level.FINEST;
	public final static String _5301_MSG = "Initializing the transaction manager information {0}.";

	public static int _5302;
	public final static Level _5302_LEVEL = Level.FINEST;
	public final static String _5302_MSG = "Initializing the TM information {0}.";

	public static int _5304;
	public final static Level _5304_LEVEL = Level.FINEST;
	/**
	 * _5304 and _5305 have identical level and text. Only the field a caller references decides
	 * which code is reported.
	 */
	public final static String _5304_MSG = "Returning the IP address {0}.";

	public static int _5305;
	public final static Level _5305_LEVEL = Level.FINEST;
	public final static String _5305_MSG = "Returning the IP address {0}.";

	public static int _5307;
	public final static Level _5307_LEVEL = Level.FINEST;
	public final static String _5307_MSG = "Returning the port {0}.";

	public static int _5308;
	public final static Level _5308_LEVEL = Level.FINEST;
	/**
	 * Messages 5301 to 5308 are all FINEST. They trace getters and initialization of the TM
	 * information and appear only at the lowest threshold.
	 */
	public final static String _5308_MSG = "Returning the creation time {0} of the transaction manager.";

	public static int _5401;
	public final static Level _5401_LEVEL = Level.FINE;
	/**
	 * Messages 5401 to 5450 trace start-up and shutdown. Progress steps are FINE, configuration
	 * echoes are CONFIG, and failures are INFO or SEVERE.
	 */
	public final static String _5401_MSG = "Initializing the transaction manager.";

	public static int _5404;
	public final static Level _5404_LEVEL = Level.FINE;
	public final static String _5404_MSG = "Initializing the link manager for the current transaction manager.";

	public static int _5405;
	public final static Level _5405_LEVEL = Level.FINE;
	public final static String _5405_MSG = "Starting the link manager for the current transaction manager.";

	public static int _5406;
	public final static Level _5406_LEVEL = Level.INFO;
	public final static String _5406_MSG = "The transaction has been rolled back because it has already timed out.";

	public static int _5407;
	public final static Level _5407_LEVEL = Level.FINE;
	/**
	 * Both placeholders take durations in milliseconds: {0} is the destroy timeout and {1} is the
	 * check interval. Arguments (60000, 5000) render as "destroyTimeout = 60000ms,
	 * destroyTimeoutCheckInterval = 5000ms".
	 */
	public final static String _5407_MSG = "Initializing the coordinator cleanup thread for the current transaction manager. destroyTimeout = {0}ms, destroyTimeoutCheckInterval = {1}ms";

	public static int _5408;
	public final static Level _5408_LEVEL = Level.FINE;
	public final static String _5408_MSG = "The log manager service for the current transaction manager ({0}) is ready to start.";

	public static int _5409;
	public final static Level _5409_LEVEL = Level.FINE;
	public final static String _5409_MSG = "The recovery thread has started.";

	public static int _5410;
	public final static Level _5410_LEVEL = Level.INFO;
	public final static String _5410_MSG = "The transaction has been rolled back because it is marked as rollback only.";

	public static int _5411;
	public final static Level _5411_LEVEL = Level.SEVERE;
	/**
	 * SEVERE is the highest standard level. The text has no placeholder, so details of the
	 * exception must come from whatever the caller attaches to the log record.
	 */
	public final static String _5411_MSG = "An exception occurred while initializing the transaction manager.";

	public static int _5412;
	public final static Level _5412_LEVEL = Level.FINE;
	public final static String _5412_MSG = "The transaction manager {0} has been initialized.";

	public static int _5415;
	public final static Level _5415_LEVEL = Level.CONFIG;
	/**
	 * CONFIG ranks above FINE and below INFO. A threshold of CONFIG shows these configuration
	 * echoes while hiding the FINE progress messages around them.
	 */
	public final static String _5415_MSG = "Getting the local host IP address {0}.";

	public static int _5417;
	public final static Level _5417_LEVEL = Level.CONFIG;
	/**
	 * The configuration key is part of the literal text, and {0} receives only its value. The same
	 * key name appears in _5517.
	 */
	public final static String _5417_MSG = "jeus.tm.checkReg is {0}.";

	public static int _5418;
	public final static Level _5418_LEVEL = Level.CONFIG;
	public final static String _5418_MSG = "jeus.tm.forcedReg is {0}.";

	public static int _5432;
	public final static Level _5432_LEVEL = Level.CONFIG;
	/**
	 * Messages 5432 to 5437 each report one configured timeout. Every one of them states its value
	 * in milliseconds.
	 */
	public final static String _5432_MSG = "The transaction active timeout value is {0} milliseconds.";

	public static int _5433;
	public final static Level _5433_LEVEL = Level.CONFIG;
	public final static String _5433_MSG = "The sub-coordinator prepare timeout value is {0} milliseconds.";

	public static int _5434;
	public final static Level _5434_LEVEL = Level.CONFIG;
	public final static String _5434_MSG = "The prepared state transaction timeout value is {0} milliseconds.";

	public static int _5435;
	public final static Level _5435_LEVEL = Level.CONFIG;
	public final static String _5435_MSG = "The sub-coordinator commit timeout value is {0} milliseconds.";

	public static int _5436;
	public final static Level _5436_LEVEL = Level.CONFIG;
	public final static String _5436_MSG = "The root coordinator recovery timeout value is {0} milliseconds.";

	public static int _5437;
	public final static Level _5437_LEVEL = Level.CONFIG;
	public final static String _5437_MSG = "The transaction incomplete timeout value is {0} milliseconds.";

	public static int _5439;
	public final static Level _5439_LEVEL = Level.CONFIG;
	/**
	 * The escaped double quotes put {0} inside quotation marks in the output, so spaces at either
	 * end of the directory value stay visible.
	 */
	public final static String _5439_MSG = "The transaction log directory for recovery is \"{0}\".";

	public static int _5445;
	public final static Level _5445_LEVEL = Level.FINE;
	/**
	 * Messages 5445 to 5450 cover shutdown. All are FINE except _5449, which is INFO. An exception
	 * during shutdown therefore shows at the default threshold while the progress steps do not.
	 */
	public final static String _5445_MSG = "Attempting to shut down the current transaction manager.";

	public static int _5446;
	public final static Level _5446_LEVEL = Level.FINE;
	public final static String _5446_MSG = "Unexporting the link manager.";

	public static int _5447;
	public final static Level _5447_LEVEL = Level.FINE;
	public final static String _5447_MSG = "Closing the transaction logger.";

	public static int _5449;
	public final static Level _5449_LEVEL = Level.INFO;
	public final static String _5449_MSG = "An exception occurred while shutting down the current transaction manager.";

	public static int _5450;
	public final static Level _5450_LEVEL = Level.FINE;
	public final static String _5450_MSG = "The current transaction manager has been destroyed.";

	public static int _5491;
	public final static Level _5491_LEVEL = Level.FINE;
	/**
	 * {0} is the XA connection and {1} is the XA resource, matching the order in _5497, where {1}
	 * appears first in the text.
	 */
	public final static String _5491_MSG = "Closing the XA connection to the database. XA connection = {0}, XA resource = {1}";

	public static int _5494;
	public final static Level _5494_LEVEL = Level.INFO;
	public final static String _5494_MSG = "An exception occurred while closing a control session for recovery.";

	public static int _5497;
	public final static Level _5497_LEVEL = Level.FINE;
	/**
	 * Arguments go in (connection, resource) order, although the resource is named first.
	 * ("conn1", "res1") gives "The XAResource res1 was successfully obtained from the XAConnection
	 * conn1."
	 */
	public final static String _5497_MSG = "The XAResource {1} was successfully obtained from the XAConnection {0}.";

	public static int _5506;
	public final static Level _5506_LEVEL = Level.FINE;
	public final static String _5506_MSG = "A client initiated a global transaction. Preparing a proxy coordinator to handle the client transaction.";

	public static int _5507;
	public final static Level _5507_LEVEL = Level.WARNING;
	/**
	 * _5507 and _5511 have identical level and text. _5510 differs only in naming a local
	 * transaction. All three are WARNING and reject nesting on a thread that already has a
	 * transaction.
	 */
	public final static String _5507_MSG = "The current thread is already associated with a transaction. Nested transactions are not allowed.";

	public static int _5508;
	public final static Level _5508_LEVEL = Level.FINER;
	/**
	 * {0} is the active-state timeout in milliseconds.
	 */
	public final static String _5508_MSG = "Attempting to create the root coordinator with a {0} millisecond active state timeout value.";

	public static int _5510;
	public final static Level _5510_LEVEL = Level.WARNING;
	public final static String _5510_MSG = "The current thread is already associated with a local transaction. Nested transactions are not allowed.";

	public static int _5511;
	public final static Level _5511_LEVEL = Level.WARNING;
	public final static String _5511_MSG = "The current thread is already associated with a transaction. Nested transactions are not allowed.";

	public static int _5512;
	public final static Level _5512_LEVEL = Level.FINE;
	public final static String _5512_MSG = "The root coordinator was successfully created.";

	public static int _5513;
	public final static Level _5513_LEVEL = Level.FINE;
	/**
	 * Messages 5513 to 5518 separate propagated contexts by origin. A context from the current
	 * transaction manager is associated with the thread directly (_5515). One from a remote
	 * manager leads to a new sub-coordinator (_5516).
	 */
	public final static String _5513_MSG = "The transaction context {0} was propagated from the JEUS transaction manager with a {1} millisecond timeout value.";

	public static int _5515;
	public final static Level _5515_LEVEL = Level.FINE;
	public final static String _5515_MSG = "The transaction context {0} was propagated from the current transaction manager. Associating it with the current thread.";

	public static int _5516;
	public final static Level _5516_LEVEL = Level.FINE;
	/**
	 * _5574 covers the case where the sub-coordinator was already registered before propagation,
	 * so the registration traced by _5517 is not needed.
	 */
	public final static String _5516_MSG = "The transaction context {0} was propagated from a remote transaction manager. Creating a sub-coordinator for the current transaction manager.";

	public static int _5517;
	public final static Level _5517_LEVEL = Level.FINE;
	public final static String _5517_MSG = "Attempting to register the current sub-coordinator in the root coordinator with the jeus.tm.forcedReg configuration.";

	public static int _5518;
	public final static Level _5518_LEVEL = Level.FINE;
	public final static String _5518_MSG = "The transaction context {0} was propagated from a remote transaction manager before being associated with the current thread.";

	public static int _5519;
	public final static Level _5519_LEVEL = Level.FINER;
	public final static String _5519_MSG = "Dissociating the current thread from the transaction context.";

	public static int _5520;
	public final static Level _5520_LEVEL = Level.FINE;
	public final static String _5520_MSG = "Returning all root coordinators that were started by the current transaction manager.";

	public static int _5523;
	public final static Level _5523_LEVEL = Level.FINE;
	public final static String _5523_MSG = "Removing the sub-coordinator that is associated with the transaction {0} from the current transaction manager.";

	public static int _5524;
	public final static Level _5524_LEVEL = Level.FINER;
	public final static String _5524_MSG = "Removing root coordinator that is associated with the local transaction ID {0} from the current transaction manager.";

	public static int _5525;
	public final static Level _5525_LEVEL = Level.FINER;
	public final static String _5525_MSG = "Returning sub-coordinator that is associated with transaction ID {0} from the current transaction manager.";

	public static int _5526;
	public final static Level _5526_LEVEL = Level.FINER;
	public final static String _5526_MSG = "Returning the root coordinator that is associated with local transaction ID {0} from the current transaction manager.";

	public static int _5527;
	public final static Level _5527_LEVEL = Level.FINER;
	/**
	 * Messages 5527 to 5531 describe looking up the coordinator for a thread, with {0} the thread.
	 * _5529 and _5530 add the transaction as {1} and differ only by whether it was started locally
	 * or remotely.
	 */
	public final static String _5527_MSG = "Attempting to get the coordinator that is associated with the thread {0}.";

	public static int _5528;
	public final static Level _5528_LEVEL = Level.FINE;
	public final static String _5528_MSG = "The thread {0} is not associated with any transaction context.";

	public static int _5529;
	public final static Level _5529_LEVEL = Level.FINER;
	public final static String _5529_MSG = "The thread {0} is associated with the transaction {1} that was started by the current transaction manager.";

	public static int _5530;
	public final static Level _5530_LEVEL = Level.FINER;
	public final static String _5530_MSG = "The thread {0} is associated with the transaction {1} that was started by a remote transaction manager.";

	public static int _5531;
	public final static Level _5531_LEVEL = Level.INFO;
	public final static String _5531_MSG = "The coordinator that is associated with the thread {0} has been destroyed due to a timeout.";

	public static int _5532;
	public final static Level _5532_LEVEL = Level.FINE;
	public final static String _5532_MSG = "Associating the thread {0} with the transaction {1}.";

	public static int _5533;
	public final static Level _5533_LEVEL = Level.FINE;
	public final static String _5533_MSG = "Dissociating the thread {0} from the transaction context.";

	public static int _5534;
	public final static Level _5534_LEVEL = Level.FINE;
	public final static String _5534_MSG = "The thread {0} is not associated with any transaction context.";

	/**
	 * Messages 5534 to 5536 repeat _5528 to _5530 in past tense and at FINE instead of FINER. At a
	 * FINE threshold, only these past-tense forms appear.
	 */
	public static int _5535;
	public final static Level _5535_LEVEL = Level.FINE;
	public final static String _5535_MSG = "The thread {0} was associated with the transaction {1} that was started by the current transaction manager.";

	public static int _5536;
	public final static Level _5536_LEVEL = Level.FINE;
	public final static String _5536_MSG = "The thread {0} was associated with the transaction {1} that was started by the remote transaction manager.";

	public static int _5537;
	public final static Level _5537_LEVEL = Level.FINE;
	/**
	 * The embedded \n breaks the entry into two lines in the output. {0} is the data source
	 * reference and {1} the export name on the second line.
	 */
	public final static String _5537_MSG = "Attempting to log the data source reference. \n {0} of export name {1}";

	public static int _5538;
	public final static Level _5538_LEVEL = Level.FINE;
	public final static String _5538_MSG = "The client transaction manager does not need transaction logs.";

	public static int _5539;
	public final static Level _5539_LEVEL = Level.FINE;
	public final static String _5539_MSG = "The local transaction has started for the thread {0}.";

	public static int _5540;
	public final static Level _5540_LEVEL = Level.FINE;
	public final static String _5540_MSG = "The local transaction has completed for the thread {0}.";

	public static int _5541;
	public final static Level _5541_LEVEL = Level.FINE;
	public final static String _5541_MSG = "Checking whether an incomplete local transaction for the thread {0} exists.";

	public static int _5542;
	public final static Level _5542_LEVEL = Level.FINE;
	/**
	 * The count comes first: {0} is the number of incomplete local transactions and {1} is the
	 * thread. (2, "worker-3") yields "There are 2 incomplete local transactions for the thread
	 * worker-3."
	 */
	public final static String _5542_MSG = "There are {0} incomplete local transactions for the thread {1}.";

	public static int _5555;
	public final static Level _5555_LEVEL = Level.FINER;
	public final static String _5555_MSG = "The transaction context {0} has attached to the thread {1}.";

	public static int _5556;
	public final static Level _5556_LEVEL = Level.FINE;
	public final static String _5556_MSG = "The transaction context was detached from the thread {0}.";

	public static int _5563;
	public final static Level _5563_LEVEL = Level.FINE;
	public final static String _5563_MSG = "The transaction {0} that is associated with the thread {1} has already been discarded.";

	public static int _5564;
	public final static Level _5564_LEVEL = Level.WARNING;
	/**
	 * WARNING level. {0} takes the local transaction ID and {1} the global one.
	 */
	public final static String _5564_MSG = "Waiting for active transactions. ltid : {0}, gtid : {1}";

	public static int _5565;
	public final static Level _5565_LEVEL = Level.WARNING;
	public final static String _5565_MSG = "The connection type is unknown: {0}";

	public static int _5570;
	public final static Level _5570_LEVEL = Level.INFO;
	/**
	 * Messages 5570 to 5573 trace loading a profile class by name. Both a failed load and a class
	 * of the wrong type are logged as ignored rather than fatal.
	 */
	public final static String _5570_MSG = "Setting the JEUS TM profile. class name = {0}";

	public static int _5571;
	public final static Level _5571_LEVEL = Level.FINE;
	public final static String _5571_MSG = "Loading the profile class. class name = {0}";

	public static int _5572;
	public final static Level _5572_LEVEL = Level.INFO;
	public final static String _5572_MSG = "The {0} profile class does not implement JEUS's ProfileListener, but it will be ignored.";

	public static int _5573;
	public final static Level _5573_LEVEL = Level.WARNING;
	public final static String _5573_MSG = "Loading the profile class failed, but it will be ignored. class name = {0}";

	public static int _5574;
	public final static Level _5574_LEVEL = Level.FINE;
	public final static String _5574_MSG = "It is not necessary to register current sub coordinator {0} to root coordinator because it is already registered before propagation.";

	public static int _5701;
	public final static Level _5701_LEVEL = Level.FINE;
	/**
	 * Messages 5701 to 5716 trace calls on the transaction manager's thread-association
	 * operations, such as initialize, shut down, suspend, resume, enlist and delist.
	 */
	public final static String _5701_MSG = "Attempting to initialize the transaction manager.";

	public static int _5702;
	public final static Level _5702_LEVEL = Level.FINE;
	public final static String _5702_MSG = "The transaction manager has been initialized.";

	public static int _5703;
	public final static Level _5703_LEVEL = Level.FINE;
	public final static String _5703_MSG = "Attempting to shut down the transaction manager.";

	public static int _5704;
	public final static Level _5704_LEVEL = Level.FINE;
	public final static String _5704_MSG = "The transaction manager was shut down.";

	public static int _5705;
	public final static Level _5705_LEVEL = Level.FINEST;
	public final static String _5705_MSG = "Attempting to register the data source {0}. XAResourceFactory = {1}";

	public static int _5706;
	public final static Level _5706_LEVEL = Level.FINEST;
	public final static String _5706_MSG = "The data source was successfully registered.";

	public static int _5707;
	public final static Level _5707_LEVEL = Level.FINE;
	/**
	 * _5707 logs association with a null context and _5708 with a named transaction, so the two
	 * cases are told apart by code.
	 */
	public final static String _5707_MSG = "Associating a null transaction context with the current thread.";

	public static int _5708;
	public final static Level _5708_LEVEL = Level.FINE;
	public final static String _5708_MSG = "Associating the transaction {0} with the current thread.";

	public static int _5709;
	public final static Level _5709_LEVEL = Level.FINER;
	public final static String _5709_MSG = "Suspending the transaction context with the current thread.";

	public static int _5710;
	public final static Level _5710_LEVEL = Level.FINER;
	public final static String _5710_MSG = "Resuming the transaction context {0} with the current thread.";

	public static int _5711;
	public final static Level _5711_LEVEL = Level.FINE;
	/**
	 * {0} receives the check's result, which reports whether the current thread has a null
	 * transaction.
	 */
	public final static String _5711_MSG = "Checking whether the current thread is associated with a null transaction. Returning {0}.";

	public static int _5712;
	public final static Level _5712_LEVEL = Level.FINE;
	public final static String _5712_MSG = "Delisting the local transaction with the current thread. local tx = {0}";

	public static int _5713;
	public final static Level _5713_LEVEL = Level.FINE;
	public final static String _5713_MSG = "Enlisting the local transaction with the current thread. local tx = {0}";

	public static int _5716;
	public final static Level _5716_LEVEL = Level.FINE;
	public final static String _5716_MSG = "The pending local transaction has been cleared.";

	public static int _5817;
	public final static Level _5817_LEVEL = Level.SEVERE;
	/**
	 * Messages 5817 to 5824 follow local resources whose completion failed. They cover adding to a
	 * set of failed resources, starting a retry thread, retrying, and reporting counts.
	 */
	public final static String _5817_MSG = "Adding a resource factory to the map failed. This will be ignored. resource factory = {0}";

	public static int _5818;
	public final static Level _5818_LEVEL = Level.FINE;
	public final static String _5818_MSG = "The added failed local resource is {0}.";

	public static int _5819;
	public final static Level _5819_LEVEL = Level.FINE;
	public final static String _5819_MSG = "Starting a thread for failed local resources.";

	public static int _5820;
	public final static Level _5820_LEVEL = Level.FINE;
	public final static String _5820_MSG = "Currently, the number of failed resources is {0}.";

	public static int _5822;
	public final static Level _5822_LEVEL = Level.FINE;
	/**
	 * {0} names the operation being retried and {1} the local resource.
	 */
	public final static String _5822_MSG = "Retrying {0} for the local resource {1}.";

	public static int _5823;
	public final static Level _5823_LEVEL = Level.FINE;
	public final static String _5823_MSG = "Retrying for the local resource {0} failed. Check the resource's status.";

	public static int _5824;
	public final static Level _5824_LEVEL = Level.FINE;
	public final static String _5824_MSG = "The number of failed local resources is {0}.";

	public static int _5825;
	public final static Level _5825_LEVEL = Level.WARNING;
	/**
	 * Messages 5825 to 5827 track completing an in-doubt transaction. _5826 adds the completed
	 * child XID as {1}, and failure is the only WARNING of the three.
	 */
	public final static String _5825_MSG = "Completing the in-doubt transaction failed. gtid = {0}";

	public static int _5826;
	public final static Level _5826_LEVEL = Level.FINE;
	public final static String _5826_MSG = "Attempting to complete the in-doubt transaction. gtid = {0}, completedChildXid = {1}";

	public static int _5827;
	public final static Level _5827_LEVEL = Level.FINE;
	public final static String _5827_MSG = "The in-doubt transaction was successfully completed. gtid = {0}";

	public static int _5901;
	public final static Level _5901_LEVEL = Level.FINER;
	/**
	 * {0} is the transaction ID and {1} is a timeout in seconds, unlike the millisecond values
	 * elsewhere in this catalog.
	 */
	public final static String _5901_MSG = "Creating a transaction instance that has the ID {0} and a timeout value of {1} seconds.";

	public static int _5902;
	public final static Level _5902_LEVEL = Level.FINER;
	public final static String _5902_MSG = "Returning the associated global transaction ID {0}.";

	public static int _5903;
	public final static Level _5903_LEVEL = Level.FINER;
	public final static String _5903_MSG = "Returning the associated coordinator {0}.";

	public static int _5904;
	public final static Level _5904_LEVEL = Level.FINER;
	public final static String _5904_MSG = "Attempting to commit the transaction {0}.";

	public static int _5905;
	public final static Level _5905_LEVEL = Level.SEVERE;
	/**
	 * _5905, _5910, _5916, _5934, _5938 and _5941 all report a transaction instance without a
	 * coordinator at SEVERE. Each belongs to a different operation: commit, delist, enlist,
	 * synchronization, rollback and mark-rollback.
	 */
	public final static String _5905_MSG = "This transaction instance is not associated with a coordinator.";

	public static int _5906;
	public final static Level _5906_LEVEL = Level.FINER;
	public final static String _5906_MSG = "The transaction was committed.";

	public static int _5907;
	public final static Level _5907_LEVEL = Level.INFO;
	public final static String _5907_MSG = "The transaction was rolled back.";

	public static int _5908;
	public final static Level _5908_LEVEL = Level.WARNING;
	/**
	 * WARNING level. A heuristic outcome is ranked above a plain rollback, which is logged as INFO
	 * in _5907.
	 */
	public final static String _5908_MSG = "The result of committing the transaction is heuristic.";

	public static int _5909;
	public final static Level _5909_LEVEL = Level.FINER;
	public final static String _5909_MSG = "Attempting to delist the XA resource {0} from the transaction {1}.";

	public static int _5910;
	public final static Level _5910_LEVEL = Level.SEVERE;
	public final static String _5910_MSG = "The transaction instance is not associated with a coordinator.";

	public static int _5911;
	public final static Level _5911_LEVEL = Level.SEVERE;
	public final static String _5911_MSG = "The XA resource {0} is not registered in a transaction.";

	public static int _5912;
	public final static Level _5912_LEVEL = Level.FINEST;
	public final static String _5912_MSG = "Attempting to end the XA resource {0}.";

	public static int _5913;
	public final static Level _5913_LEVEL = Level.SEVERE;
	/**
	 * {0} is the XA resource and {1} the error code from ending it. _5927 uses the same pair for
	 * the start step.
	 */
	public final static String _5913_MSG = "An exception occurred while ending the XA resource {0} with the error code {1}.";

	public static int _5914;
	public final static Level _5914_LEVEL = Level.FINE;
	/**
	 * Records a delisted resource together with its XID. _5919 logs a later enlistment that finds
	 * such a resource and joins the previous branch.
	 */
	public final static String _5914_MSG = "Storing the delisted XA resource {0} that has the XID {1} for sharing.";

	public static int _5915;
	public final static Level _5915_LEVEL = Level.FINEST;
	public final static String _5915_MSG = "Attempting to enlist the XA resource {0} to the transaction {1}.";

	public static int _5916;
	public final static Level _5916_LEVEL = Level.SEVERE;
	public final static String _5916_MSG = "The transaction instance is not associated with the coordinator.";

	public static int _5917;
	public final static Level _5917_LEVEL = Level.INFO;
	public final static String _5917_MSG = "The transaction {0} is marked as rollback only. An exception will be thrown.";

	public static int _5918;
	public final static Level _5918_LEVEL = Level.FINER;
	/**
	 * Messages 5918 to 5929 trace enlistment. First comes a check for a reusable resource, then a
	 * resume (_5920) or a join (_5921), otherwise a new branch (_5923), followed by the start
	 * step.
	 */
	public final static String _5918_MSG = "Checking whether reusable XA resources have been previously used.";

	public static int _5919;
	public final static Level _5919_LEVEL = Level.FINE;
	public final static String _5919_MSG = "Found the delisted XA resource {0}. Branch joining with the previous XID {1}.";

	public static int _5920;
	public final static Level _5920_LEVEL = Level.FINER;
	public final static String _5920_MSG = "Resuming the suspended XA resource.";

	public static int _5921;
	public final static Level _5921_LEVEL = Level.FINER;
	public final static String _5921_MSG = "Joining to the ended XA resource.";

	public static int _5922;
	public final static Level _5922_LEVEL = Level.INFO;
	public final static String _5922_MSG = "An exception occurred while comparing the XA resource.";

	public static int _5923;
	public final static Level _5923_LEVEL = Level.FINER;
	public final static String _5923_MSG = "Creating a new branch for the XA resource {0}.";

	public static int _5924;
	public final static Level _5924_LEVEL = Level.FINER;
	/**
	 * Messages 5924 and 5925 trace wrapping the XID in a database-vendor-specific form before
	 * start. The failure message is SEVERE.
	 */
	public final static String _5924_MSG = "Wrapping the XID in the Oracle(TM) specific way. This is required for Oracle(TM) version 8.1.6 or earlier.";

	public static int _5925;
	public final static Level _5925_LEVEL = Level.SEVERE;
	public final static String _5925_MSG = "An exception occurred while wrapping the XID in the Oracle(TM) specific way.";

	public static int _5926;
	public final static Level _5926_LEVEL = Level.FINEST;
	public final static String _5926_MSG = "Starting the XA resource {0}.";

	public static int _5927;
	public final static Level _5927_LEVEL = Level.SEVERE;
	/**
	 * The text names {1}, the error code, before {0}, the resource. ("res1", -3) gives "An
	 * exception with the error code -3 occurred while starting the resource res1."
	 */
	public final static String _5927_MSG = "An exception with the error code {1} occurred while starting the resource {0}.";

	public static int _5928;
	public final static Level _5928_LEVEL = Level.FINER;
	public final static String _5928_MSG = "The XA resource {0} is associated with a new branch.";

	public static int _5929;
	public final static Level _5929_LEVEL = Level.FINER;
	public final static String _5929_MSG = "The XA resource {0} was joined to an existing transaction branch.";

	public static int _5933;
	public final static Level _5933_LEVEL = Level.FINEST;
	/**
	 * Messages 5933 to 5936 trace registering a synchronization. {0} is the synchronization and
	 * {1} the transaction, and the success message takes only the transaction.
	 */
	public final static String _5933_MSG = "Beginning to register the synchronization {0} in the transaction {1}.";

	public static int _5934;
	public final static Level _5934_LEVEL = Level.SEVERE;
	public final static String _5934_MSG = "The transaction instance is not associated with a coordinator.";

	public static int _5935;
	public final static Level _5935_LEVEL = Level.INFO;
	/**
	 * INFO level with no placeholders. It is the only message in the synchronization range that is
	 * visible at the default threshold.
	 */
	public final static String _5935_MSG = "Releasing the EJB lock.";

	public static int _5936;
	public final static Level _5936_LEVEL = Level.FINER;
	public final static String _5936_MSG = "The synchronization has been registered in the transaction {0}.";

	public static int _5937;
	public final static Level _5937_LEVEL = Level.FINEST;
	public final static String _5937_MSG = "Beginning to roll back the transaction {0}.";

	public static int _5938;
	public final static Level _5938_LEVEL = Level.SEVERE;
	public final static String _5938_MSG = "The transaction instance is not associated with a coordinator.";

	public static int _5939;
	public final static Level _5939_LEVEL = Level.FINER;
	public final static String _5939_MSG = "The transaction {0} was rolled back.";

	public static int _5940;
	public final static Level _5940_LEVEL = Level.FINEST;
	public final static String _5940_MSG = "Attempting to mark the transaction {0} as rollback only.";

	public static int _5941;
	public final static Level _5941_LEVEL = Level.SEVERE;
	public final static String _5941_MSG = "The transaction instance is not associated with a coordinator.";

	public static int _5942;
	public final static Level _5942_LEVEL = Level.FINER;
	public final static String _5942_MSG = "The transaction {0} has been marked as rollback only.";

	public static int _5943;
	public final static Level _5943_LEVEL = Level.FINEST;
	public final static String _5943_MSG = "Beginning to clear the transaction instance.";

	public static int _5944;
	public final static Level _5944_LEVEL = Level.FINER;
	public final static String _5944_MSG = "The transaction instance has been cleared.";

	public static int _5945;
	public final static Level _5945_LEVEL = Level.FINEST;
	public final static String _5945_MSG = "Attempting to enlist the local transaction resource to the transaction {0}.";

	public static int _5946;
	public final static Level _5946_LEVEL = Level.SEVERE;
	/**
	 * SEVERE. The text states the rule that at most one local transaction resource may be enlisted
	 * in a transaction.
	 */
	public final static String _5946_MSG = "Another local transaction resource has already been enlisted. Only one local transaction resource can be enlisted to a transaction.";

	public static int _5947;
	public final static Level _5947_LEVEL = Level.FINER;
	public final static String _5947_MSG = "Registering the local transaction resource {0} in the coordinator {1}.";

	public static int _5948;
	public final static Level _5948_LEVEL = Level.FINER;
	public final static String _5948_MSG = "The local transaction resource was enlisted to the coordinator {0}.";

	public static int _5949;
	public final static Level _5949_LEVEL = Level.FINEST;
	public final static String _5949_MSG = "Returning the local transaction resource {0} in the transaction {1}.";

	public static int _5952;
	public final static Level _5952_LEVEL = Level.FINEST;
	public final static String _5952_MSG = "Enlisting the local transaction resource {0} to the transaction {1}.";

	public static int _5953;
	public final static Level _5953_LEVEL = Level.FINER;
	public final static String _5953_MSG = "The local transaction resource has been enlisted.";

	public static int _5954;
	public final static Level _5954_LEVEL = Level.FINEST;
	/**
	 * Messages 5954 and 5955 bracket a flush of the coordinator named by {0}, at FINEST and FINER
	 * respectively.
	 */
	public final static String _5954_MSG = "Attempting to flush the coordinator {0}.";

	public static int _5955;
	public final static Level _5955_LEVEL = Level.FINER;
	public final static String _5955_MSG = "The coordinator {0} has been flushed.";

	public static int _5957;
	public final static Level _5957_LEVEL = Level.FINE;
	/**
	 * FINE level. {0} and {1} are the two XA resources whose database user names differ, which the
	 * text says prevents joining them.
	 */
	public final static String _5957_MSG = "The XA resources {0} and {1} have a different database user name. They cannot be joined.";

	static {
		// Runs once, at class initialization. Reads of _LEVEL or int code fields trigger it; reads
		// of the inlined _MSG and moduleName constants do not. The class object is what
		// ErrorMsgManager.init receives.
		ErrorMsgManager.init(JeusMessage_TM3.class);
	}
}
