/*
 * Holds the log-message catalogue for the transaction manager's link, context propagation and
 * coordinator code. Each numbered message is a triple that shares one number in its names: a
 * mutable int slot, a java.util.logging Level and a text with indexed {n} placeholders. The
 * entries run in number blocks: link sending, link manager and port search, link workers, context
 * propagation, then the coordinator's registration, prepare, commit, rollback, flush and state
 * changes. Near the end, text-only entries hold fragments for describing XA error codes, with no
 * slot or level. The static block comes after every field, and Java runs static initializers in
 * textual order, so every constant here is already assigned when the class object is handed to
 * ErrorMsgManager.init.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Declared final and made only of static members, so it carries no per-instance state and cannot
 * be subclassed. Reading an int or Level field from another class triggers this class's
 * initialization and so the ErrorMsgManager.init call below. Reading only a String constant such
 * as _3001_MSG does not, because Java does not initialize a class when a constant variable of
 * String type is read.
 */
final public class JeusMessage_TM1 extends JeusMessage
{
	/**
	 * A String constant variable, like every _MSG field here. Java copies the value of such
	 * constants into the classes that reference them when those classes are compiled. Editing this
	 * value or any message text therefore reaches callers only after they are recompiled.
	 */
	public static final String moduleName = "TM";

	/**
	 * The int slot of a triple is neither final nor initialized here, so it reads 0 until some
	 * code outside this class assigns it. The matching _LEVEL and _MSG fields below share the
	 * number 3001, and that shared number is the only link between the three fields.
	 */
	public static int _3001;
	/**
	 * Level.FINEST has the value 300, the lowest named level besides ALL. A java.util.logging
	 * Logger publishes a record only when the record's level value is at least the logger's level.
	 * This entry shows only when the logger is set to FINEST or ALL.
	 */
	public static final Level _3001_LEVEL = Level.FINEST;
	/**
	 * {0} is replaced by the first argument supplied with the message. This text uses only index
	 * 0, so one argument, the manager ID, fills it.
	 */
	public static final String _3001_MSG = "Initiating the link instance that has the transaction manager ID {0}.";

	public static int _3016;
	public static final Level _3016_LEVEL = Level.FINEST;
	/**
	 * Has no placeholder, so the text stays the same whatever arguments come with it.
	 */
	public static final String _3016_MSG = "Starting the reader thread.";

	public static int _3018;
	/**
	 * INFO has the value 800. With a logger at INFO, this entry (800 ≥ 800) is published while the
	 * FINEST entries above (300) are dropped, so the link failure shows without raising the
	 * logger's verbosity.
	 */
	public static final Level _3018_LEVEL = Level.INFO;
	public static final String _3018_MSG = "An exception occurred during execution. Linking to {0} failed.";

	public static int _3019;
	/**
	 * From here on, most link operations come as a pair: an attempt entry at FINEST followed by a
	 * failure entry, usually at SEVERE (1000). Both entries of this pair take the transaction as
	 * {0}, so the caller can pass the same argument to whichever of them it logs.
	 */
	public static final Level _3019_LEVEL = Level.FINEST;
	public static final String _3019_MSG = "Attempting to register the current sub-coordinator to the root coordinator that is associated with the transaction {0}.";

	public static int _3020;
	public static final Level _3020_LEVEL = Level.SEVERE;
	public static final String _3020_MSG = "Sending a registration message to the root coordinator that is associated with the transaction {0} failed.";

	public static int _3021;
	public static final Level _3021_LEVEL = Level.FINEST;
	/**
	 * Two placeholders: {0} takes the sub-coordinator and {1} the transaction. Arguments bind by
	 * index, so passing them in the other order swaps the two values in the logged text.
	 */
	public static final String _3021_MSG = "Attempting to send a prepare message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3022;
	public static final Level _3022_LEVEL = Level.SEVERE;
	public static final String _3022_MSG = "Sending a prepare message to the sub-coordinator {0} that is associated with the transaction {1} failed.";

	public static int _3023;
	public static final Level _3023_LEVEL = Level.FINEST;
	/**
	 * {0} names the request and {1} the LTID. Unlike _3021, the transaction here is identified by
	 * its LTID, not by the transaction object or ID.
	 */
	public static final String _3023_MSG = "Attempting to send a response to the prepare request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3024;
	public static final Level _3024_LEVEL = Level.SEVERE;
	public static final String _3024_MSG = "Sending a response to the prepare request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3025;
	public static final Level _3025_LEVEL = Level.FINE;
	/**
	 * FINE (500) sits above FINER and FINEST. This attempt entry therefore appears at a less
	 * verbose logger setting than the FINEST attempt entries around it.
	 */
	public static final String _3025_MSG = "Attempting to send the query global decision of sub-transactions to the root transaction manager {0}.";

	public static int _3026;
	public static final Level _3026_LEVEL = Level.SEVERE;
	public static final String _3026_MSG = "Sending the query global decision of the transaction {0} to the root transaction manager failed.";

	public static int _3027;
	public static final Level _3027_LEVEL = Level.FINEST;
	public static final String _3027_MSG = "Attempting to send a response to the beforeCompletionAndPrepare request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3028;
	public static final Level _3028_LEVEL = Level.SEVERE;
	public static final String _3028_MSG = "Sending a response to the beforeCompletionAndPrepare request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3029;
	public static final Level _3029_LEVEL = Level.FINEST;
	public static final String _3029_MSG = "Attempting to send a commit message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3030;
	/**
	 * This failure entry is at INFO (800), while the other send failures in this block use SEVERE
	 * (1000). For example, a logger at WARNING (900) drops this entry but still publishes _3034
	 * for a failed rollback send.
	 */
	public static final Level _3030_LEVEL = Level.INFO;
	public static final String _3030_MSG = "Sending a commit message to the sub-coordinator {0} that is associated with the transaction {1} failed.";

	public static int _3031;
	public static final Level _3031_LEVEL = Level.FINEST;
	public static final String _3031_MSG = "Attempting to send a response to the commit request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3032;
	public static final Level _3032_LEVEL = Level.SEVERE;
	public static final String _3032_MSG = "Sending a response to the commit request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3033;
	public static final Level _3033_LEVEL = Level.FINEST;
	public static final String _3033_MSG = "Attempting to send a rollback message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3034;
	public static final Level _3034_LEVEL = Level.SEVERE;
	public static final String _3034_MSG = "Sending a rollback message to the sub-coordinator {0} that is associated with the transaction {1} failed.";

	public static int _3035;
	public static final Level _3035_LEVEL = Level.FINEST;
	public static final String _3035_MSG = "Attempting to send a one-phase commit message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3036;
	public static final Level _3036_LEVEL = Level.SEVERE;
	public static final String _3036_MSG = "Sending a one-phase commit message to the sub-coordinator {0} that is associated with the transaction {1} failed.";

	public static int _3037;
	public static final Level _3037_LEVEL = Level.FINEST;
	public static final String _3037_MSG = "Attempting to send a response to the commit request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3038;
	public static final Level _3038_LEVEL = Level.SEVERE;
	public static final String _3038_MSG = "Sending a response to the one-phase commit request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3039;
	public static final Level _3039_LEVEL = Level.FINEST;
	/**
	 * No placeholder. This entry and _3041 log the start and the end of closing a link.
	 */
	public static final String _3039_MSG = "Attempting to close the link due to the request.";

	public static int _3041;
	public static final Level _3041_LEVEL = Level.FINEST;
	public static final String _3041_MSG = "The link has been closed.";

	public static int _3042;
	public static final Level _3042_LEVEL = Level.FINEST;
	/**
	 * {0} takes a message kind chosen at run time, so one entry covers several message types sent
	 * to the root coordinator. {1} is the transaction.
	 */
	public static final String _3042_MSG = "Attempting to send the {0} message to the root coordinator that is associated with the transaction {1}.";

	public static int _3043;
	public static final Level _3043_LEVEL = Level.SEVERE;
	public static final String _3043_MSG = "Attempting to send the {0} message to the root coordinator that is associated with the transaction {1}.";

	public static int _3044;
	public static final Level _3044_LEVEL = Level.FINEST;
	public static final String _3044_MSG = "Attempting to send a response to the decision request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3045;
	public static final Level _3045_LEVEL = Level.SEVERE;
	public static final String _3045_MSG = "Sending a response to the decision request for {0} from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3046;
	public static final Level _3046_LEVEL = Level.FINEST;
	/**
	 * The index, not the position in the text, picks the argument. With arguments ("s7", "L42"),
	 * the logged text reads "...the LTID L42 to the sub-coordinator that has the socket ID s7",
	 * although {1} appears first.
	 */
	public static final String _3046_MSG = "Attempting to send a registration acknowledgement from the root coordinator that is associated with the transaction that has the LTID {1} to the sub-coordinator that has the socket ID {0}.";

	public static int _3047;
	public static final Level _3047_LEVEL = Level.SEVERE;
	public static final String _3047_MSG = "Sending a registration acknowledgement from the root coordinator that is associated with the transaction that has the LTID {1} to the sub-coordinator that has the socket ID {0} failed.";

	public static int _3048;
	public static final Level _3048_LEVEL = Level.FINEST;
	public static final String _3048_MSG = "Attempting to send 'commit_local_xaResource' from the root coordinator that is associated with the transaction that has the LTID {1} to the sub-coordinator having that has the socket ID {0}.";

	public static int _3049;
	public static final Level _3049_LEVEL = Level.SEVERE;
	public static final String _3049_MSG = "Sending 'commit_local_xaResource' from the root coordinator that is associated with the transaction that has the LTID {1} to the sub-coordinator having that has the socket ID {0} failed";

	public static int _3050;
	public static final Level _3050_LEVEL = Level.FINEST;
	/**
	 * {0} is the response being sent and {1} the LTID. This pair reports the answer to the request
	 * that _3048 and _3049 send in the other direction.
	 */
	public static final String _3050_MSG = "Attempting to send {0} as the response to 'commit_local_xaResource' from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3051;
	public static final Level _3051_LEVEL = Level.SEVERE;
	public static final String _3051_MSG = "Sending {0} as the response to 'commit_local_xaResource' from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3052;
	public static final Level _3052_LEVEL = Level.FINEST;
	/**
	 * This pair, with _3054 and _3055 for the reply, covers the beforeCompletion exchange. The
	 * sending side names the sub-coordinator in {0} and the transaction in {1}.
	 */
	public static final String _3052_MSG = "Attempting to send the beforeCompletion message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3053;
	public static final Level _3053_LEVEL = Level.SEVERE;
	public static final String _3053_MSG = "Sending the beforeCompletion message to the sub-coordinator {0} that is associated with the transaction {1} failed.";

	public static int _3054;
	public static final Level _3054_LEVEL = Level.FINEST;
	public static final String _3054_MSG = "Attempting to send {0} as the response to beforeCompletion from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3055;
	public static final Level _3055_LEVEL = Level.SEVERE;
	public static final String _3055_MSG = "Sending {0} as the response to beforeCompletion from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3057;
	public static final Level _3057_LEVEL = Level.FINEST;
	/**
	 * The flush messages come in three directions: to a sub-coordinator (_3057, _3058), to the
	 * root coordinator (_3059, _3060) and acknowledgements back (_3061 to _3064).
	 */
	public static final String _3057_MSG = "Attempting to send a flush message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3058;
	public static final Level _3058_LEVEL = Level.SEVERE;
	public static final String _3058_MSG = "Sending a flush message to the sub-coordinator {0} that is associated with the transaction {1} failed.";

	public static int _3059;
	public static final Level _3059_LEVEL = Level.FINEST;
	public static final String _3059_MSG = "Attempting to send a flush message to the root coordinator that is associated with the transaction {0}.";

	public static int _3060;
	public static final Level _3060_LEVEL = Level.SEVERE;
	public static final String _3060_MSG = "Sending a flush message to the root coordinator that is associated with the transaction {0} failed.";

	public static int _3061;
	public static final Level _3061_LEVEL = Level.FINEST;
	public static final String _3061_MSG = "Attempting to send {0} as the flush acknowledgement from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator.";

	public static int _3062;
	public static final Level _3062_LEVEL = Level.SEVERE;
	public static final String _3062_MSG = "Sending {0} as the flush acknowledgement from the sub-coordinator that is associated with the transaction that has the LTID {1} to the root coordinator failed.";

	public static int _3063;
	public static final Level _3063_LEVEL = Level.FINEST;
	/**
	 * Takes three arguments, {0} the acknowledgement, {1} the sub-coordinator and {2} the LTID,
	 * while _3061 carries the same report without the sub-coordinator. The caller must supply the
	 * argument count that matches the entry it picks.
	 */
	public static final String _3063_MSG = "Attempting to send {0} as the flush acknowledgement from the sub-coordinator {1} that is associated with the transaction that has the LTID {2} to the root coordinator.";

	public static int _3064;
	public static final Level _3064_LEVEL = Level.SEVERE;
	public static final String _3064_MSG = "Sending {0} as the flush acknowledgement from the sub-coordinator {1} that is associated with the transaction that has the LTID {2} to the root coordinator failed.";

	public static int _3066;
	public static final Level _3066_LEVEL = Level.FINEST;
	public static final String _3066_MSG = "";

	public static int _3067;
	public static final Level _3067_LEVEL = Level.SEVERE;
	public static final String _3067_MSG = "";

	public static int _3068;
	public static final Level _3068_LEVEL = Level.FINEST;
	public static final String _3068_MSG = "";

	public static int _3069;
	public static final Level _3069_LEVEL = Level.SEVERE;
	public static final String _3069_MSG = "";

	public static int _3070;
	public static final Level _3070_LEVEL = Level.FINEST;
	/**
	 * This pair handles the combined beforeCompletionAndPrepare message, whose replies are logged
	 * by _3027 and _3028.
	 */
	public static final String _3070_MSG = "Attempting to send a beforeCompletionAndPrepare message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3071;
	public static final Level _3071_LEVEL = Level.SEVERE;
	public static final String _3071_MSG = "Sending a beforeCompletionAndPrepare message to the sub-coordinator {0} that is associated with the transaction {1} failed.";

	public static int _3203;
	/**
	 * CONFIG has the value 700, between INFO (800) and FINE (500). With a logger at CONFIG, the
	 * listener port chosen at start-up shows without the FINEST detail of the port search below.
	 */
	public static final Level _3203_LEVEL = Level.CONFIG;
	public static final String _3203_MSG = "Initializing the link manager that uses the listener  port {0}.";

	public static int _3205;
	public static final Level _3205_LEVEL = Level.FINEST;
	/**
	 * _3205, _3206, _3207 and _3208 trace one port search: the starting port, a port found busy,
	 * no free port in a range, and the port returned.
	 */
	public static final String _3205_MSG = "Attempting to get an available socket port based on the starting port {0}.";

	public static int _3206;
	public static final Level _3206_LEVEL = Level.CONFIG;
	public static final String _3206_MSG = "The socket port {0} may have been already used. Trying to find another available port to listen on.";

	public static int _3207;
	public static final Level _3207_LEVEL = Level.SEVERE;
	/**
	 * {0} and {1} are the first and last ports tried. With a starting port of 9000 and a range
	 * ending at 9010, the text reads "from 9000 to 9010".
	 */
	public static final String _3207_MSG = "There is no available socket port from {0} to {1}. Changing the JEUS base port number.";

	public static int _3208;
	public static final Level _3208_LEVEL = Level.FINEST;
	public static final String _3208_MSG = "Returning the available socket port {0}.";

	public static int _3209;
	public static final Level _3209_LEVEL = Level.FINE;
	/**
	 * The trailing "info = {0}" puts the argument's text form straight after the label. This entry
	 * and _3210 log export and unexport of the link manager.
	 */
	public static final String _3209_MSG = "The link manager was exported. info = {0}";

	public static int _3210;
	public static final Level _3210_LEVEL = Level.FINEST;
	public static final String _3210_MSG = "The link manager was unexported by request.";

	public static int _3244;
	public static final Level _3244_LEVEL = Level.WARNING;
	/**
	 * WARNING (900) with the server information in {0}. Unlike the SEVERE entry _3207, it shows
	 * under a logger at WARNING but also under one set to SEVERE only if raised to WARNING or
	 * lower.
	 */
	public static final String _3244_MSG = "Finding an available port to initialize the TM link manager failed. The server information may be invalid: TMInfo = {0}.";

	public static int _3301;
	/**
	 * Start of the worker entries. _3307 and _3309 name the peer and the requesting TM when a
	 * request arrives.
	 */
	public static final Level _3301_LEVEL = Level.FINEST;
	public static final String _3301_MSG = "Initiating a link worker.";

	public static int _3304;
	public static final Level _3304_LEVEL = Level.SEVERE;
	public static final String _3304_MSG = "An exception occurred while handling the request.";

	public static int _3307;
	public static final Level _3307_LEVEL = Level.FINEST;
	public static final String _3307_MSG = "Handling the request for the peer {0}.";

	public static int _3308;
	public static final Level _3308_LEVEL = Level.FINER;
	public static final String _3308_MSG = "An exception occurred while handling the request.";

	public static int _3309;
	public static final Level _3309_LEVEL = Level.FINE;
	/**
	 * Two arguments: {0} the request and {1} the TM that sent it.
	 */
	public static final String _3309_MSG = "A worker accepted the request {0} from the TM {1}.";

	public static int _3313;
	public static final Level _3313_LEVEL = Level.SEVERE;
	public static final String _3313_MSG = "An error occurred while setting the global decision for a sub-transaction or writing a reply.";

	public static int _3314;
	public static final Level _3314_LEVEL = Level.WARNING;
	/**
	 * The text states that the failure is ignored, and WARNING (900) keeps it visible at common
	 * logger settings. {0} is the socket ID.
	 */
	public static final String _3314_MSG = "Obtaining the TM information for the root coordinator from the packet failed. This will be ignored. socketId = {0}";

	public static int _3501;
	/**
	 * Start of the context propagation entries: a propagated context, a null context, a
	 * client-initiated transaction, a context from a remote manager and an unknown context.
	 */
	public static final Level _3501_LEVEL = Level.FINEST;
	public static final String _3501_MSG = "The transaction context {0} was propagated.";

	public static int _3502;
	public static final Level _3502_LEVEL = Level.FINEST;
	public static final String _3502_MSG = "The JEUS transaction manager is ready to handle a global transaction initiated by the current client.";

	public static int _3503;
	public static final Level _3503_LEVEL = Level.FINEST;
	public static final String _3503_MSG = "The current JEUS transaction manager is not yet ready.";

	public static int _3504;
	public static final Level _3504_LEVEL = Level.FINEST;
	public static final String _3504_MSG = "A null transaction context was propagated.";

	public static int _3505;
	public static final Level _3505_LEVEL = Level.FINEST;
	public static final String _3505_MSG = "A client initiated a global transaction. Preparing to handle the client transaction.";

	public static int _3506;
	public static final Level _3506_LEVEL = Level.FINEST;
	public static final String _3506_MSG = "The transaction context from a remote JEUS transaction manager was propagated.";

	public static int _3507;
	public static final Level _3507_LEVEL = Level.FINEST;
	public static final String _3507_MSG = "An unknown transaction context was propagated. This will be ignored.";

	public static int _3508;
	public static final Level _3508_LEVEL = Level.FINEST;
	/**
	 * {0} takes the thread. _3510 and _3511 log the two outcomes of this lookup: no context, or
	 * the context {0} for thread {1}.
	 */
	public static final String _3508_MSG = "Attempting to get the propagation context of the current transaction manager for the transaction that is associated with the thread {0}.";

	public static int _3509;
	public static final Level _3509_LEVEL = Level.FINER;
	public static final String _3509_MSG = "The current client transaction manager is not yet ready.";

	public static int _3510;
	public static final Level _3510_LEVEL = Level.FINEST;
	public static final String _3510_MSG = "The thread {0} is not associated with any transaction context.";

	public static int _3511;
	public static final Level _3511_LEVEL = Level.FINEST;
	/**
	 * Here the context comes first as {0} and the thread second as {1}, the reverse of _3508,
	 * which has the thread at index 0.
	 */
	public static final String _3511_MSG = "Returning the transaction context {0} that is associated with the thread {1}.";

	public static int _3512;
	public static final Level _3512_LEVEL = Level.FINER;
	public static final String _3512_MSG = "The current JEUS transaction manager is not yet ready.";

	public static int _3513;
	public static final Level _3513_LEVEL = Level.FINER;
	public static final String _3513_MSG = "The transaction that is associated with the thread {0} has already timed out.";

	public static int _3514;
	public static final Level _3514_LEVEL = Level.FINEST;
	public static final String _3514_MSG = "The thread {0} is not associated with any transaction context.";

	public static int _3515;
	public static final Level _3515_LEVEL = Level.FINEST;
	public static final String _3515_MSG = "Returning the transaction context {0} that is associated with the thread {1}.";

	public static int _3516;
	public static final Level _3516_LEVEL = Level.FINEST;
	/**
	 * Start of the registration check entries: _3517 for the bypassed check, _3518 and _3519 for
	 * timed-out or missing contexts, _3520 for the wait on the acknowledgement.
	 */
	public static final String _3516_MSG = "Attempting to check whether the current sub-coordinator is registered in root coordinator.";

	public static int _3517;
	public static final Level _3517_LEVEL = Level.FINER;
	/**
	 * The property name jeus.tm.checkReg appears inside the text as a literal, so renaming the
	 * property means editing this text and _3623 as well.
	 */
	public static final String _3517_MSG = "Bypassing the verification process for registration because jeus.tm.checkReg is set to false.";

	public static int _3518;
	public static final Level _3518_LEVEL = Level.FINEST;
	public static final String _3518_MSG = "The transaction that is associated with the thread {0} has already timed out.";

	public static int _3519;
	public static final Level _3519_LEVEL = Level.FINEST;
	public static final String _3519_MSG = "The thread {0} is not associated with any transaction context.";

	public static int _3520;
	public static final Level _3520_LEVEL = Level.FINEST;
	public static final String _3520_MSG = "Waiting for an acknowledgement from the root coordinator.";

	public static int _3521;
	public static final Level _3521_LEVEL = Level.FINEST;
	public static final String _3521_MSG = "this transaction is already timeout.";

	public static int _3601;
	public static final Level _3601_LEVEL = Level.FINE;
	/**
	 * Three arguments: {0} a coordinator kind, {1} the GTID and {2} the active timeout in
	 * milliseconds. A timeout of 30000 shows as "30000 milliseconds" or with locale grouping,
	 * depending on how the number is formatted.
	 */
	public static final String _3601_MSG = "Creating {0} coordinator that has the GTID {1} with an active timeout of {2} milliseconds.";

	public static int _3602;
	public static final Level _3602_LEVEL = Level.FINER;
	public static final String _3602_MSG = "Attempting to register the current sub-coordinator in the root coordinator {0} that is associated with the transaction {1}.";

	public static int _3604;
	public static final Level _3604_LEVEL = Level.WARNING;
	/**
	 * WARNING (900). The text says that registration is postponed rather than dropped, and _3630
	 * is the SEVERE entry for a registration that fails outright.
	 */
	public static final String _3604_MSG = "An exception occurred while sending a registration message to the root coordinator {0}. Postponing it until the next attempt.";

	public static int _3605;
	public static final Level _3605_LEVEL = Level.FINE;
	public static final String _3605_MSG = "Beginning to register the resource {0} in the current coordinator that is associated with the transaction {1}.";

	public static int _3606;
	public static final Level _3606_LEVEL = Level.FINE;
	public static final String _3606_MSG = "Registering the current coordinator in the root coordinator {0} that is associated with the transaction {1}.";

	public static int _3607;
	public static final Level _3607_LEVEL = Level.FINER;
	public static final String _3607_MSG = "Attempting to register the sub-coordinator {0} to the current coordinator that is associated with the transaction {1}.";

	public static int _3609;
	public static final Level _3609_LEVEL = Level.FINE;
	/**
	 * The indices run backwards against the text: {2} the acknowledgement first, then {1} the LTID
	 * and {0} the TM information. With arguments (tmInfo, "L9", ack), the text starts "Sending ack
	 * as an acknowledgement...".
	 */
	public static final String _3609_MSG = "Sending {2} as an acknowledgement for registration from the root coordinator that is associated with the transaction that has the LTID {1} to the sub-coordinator that has TM information {0}.";

	public static int _3610;
	public static final Level _3610_LEVEL = Level.WARNING;
	public static final String _3610_MSG = "An exception occurred while sending an acknowledgement of registration to the sub-coordinator {0} that is associated with the local transaction ID {1}.";

	public static int _3611;
	public static final Level _3611_LEVEL = Level.FINE;
	public static final String _3611_MSG = "The sub-coordinator {0} is registered in the current coordinator that is associated with the transaction {1}.";

	public static int _3612;
	public static final Level _3612_LEVEL = Level.SEVERE;
	/**
	 * SEVERE with two arguments: {0} the GTID and {1} the transaction state that blocked the
	 * registration.
	 */
	public static final String _3612_MSG = "Unable to register the resource because the transaction that has the GTID {0} is in the {1} state.";

	public static int _3613;
	public static final Level _3613_LEVEL = Level.FINE;
	public static final String _3613_MSG = "The local resource {0} is registered in the current coordinator that is associated with the transaction {1}.";

	public static int _3614;
	public static final Level _3614_LEVEL = Level.FINER;
	public static final String _3614_MSG = "Attempting to register synchronization {0} in the transaction that has the GTID {1}.";

	public static int _3616;
	public static final Level _3616_LEVEL = Level.INFO;
	/**
	 * The matching registration refusal for synchronizations is at INFO (800), while _3612 for
	 * resources is at SEVERE (1000).
	 */
	public static final String _3616_MSG = "Unable to register synchronization because the transaction {0} is in the {1} state.";

	public static int _3617;
	public static final Level _3617_LEVEL = Level.INFO;
	public static final String _3617_MSG = "Registering EJBSynchronization failed. Resetting the transaction.";

	public static int _3618;
	public static final Level _3618_LEVEL = Level.SEVERE;
	public static final String _3618_MSG = "Registering synchronization in the current coordinator that is associated with the transaction {0} failed.";

	public static int _3619;
	public static final Level _3619_LEVEL = Level.FINE;
	public static final String _3619_MSG = "Synchronization {0} is registered in the current coordinator that is associated with the transaction {1}.";

	public static int _3620;
	public static final Level _3620_LEVEL = Level.FINER;
	public static final String _3620_MSG = "Checking whether the current coordinator is registered in the root coordinator {0}.";

	public static int _3621;
	public static final Level _3621_LEVEL = Level.FINE;
	/**
	 * {0} is the wait in milliseconds and {1} the root coordinator's TM information. _3622 reports
	 * the acknowledgement arriving and _3623 reports that it is ignored.
	 */
	public static final String _3621_MSG = "Waiting for an acknowledgement for registration for {0} milliseconds from the root coordinator that has the TM information {1} due to the reliable registration setting.";

	public static int _3622;
	public static final Level _3622_LEVEL = Level.FINE;
	public static final String _3622_MSG = "Received an acknowledgement {1} for registration from the root coordinator that has the TM information {0}.";

	public static int _3623;
	public static final Level _3623_LEVEL = Level.FINE;
	public static final String _3623_MSG = "Ignoring an acknowledgement due to the unreliable registration setting jeus.tm.checkReg.";

	public static int _3624;
	public static final Level _3624_LEVEL = Level.FINER;
	public static final String _3624_MSG = "An acknowledgement for registration has arrived from the root coordinator {0}.";

	public static int _3625;
	public static final Level _3625_LEVEL = Level.FINER;
	public static final String _3625_MSG = "Checking whether the current coordinator needs to be registered in the root coordinator {0}. Returning {1}.";

	public static int _3626;
	public static final Level _3626_LEVEL = Level.FINER;
	public static final String _3626_MSG = "Attempting to disable the timer that manages the active timeout for the current coordinator that is associated with the transaction {0}.";

	public static int _3628;
	public static final Level _3628_LEVEL = Level.FINE;
	public static final String _3628_MSG = "Disabled the timer that manages the active timeout for the current coordinator that is associated with the transaction {0}.";

	public static int _3629;
	public static final Level _3629_LEVEL = Level.FINE;
	public static final String _3629_MSG = "Attempting to activate the timer that manages the active timeout for the current coordinator that is associated with the transaction {0}.";

	public static int _3630;
	public static final Level _3630_LEVEL = Level.SEVERE;
	/**
	 * SEVERE, with _3631 as an INFO follow-up that names the same root coordinator. The square
	 * brackets around {1} here and {0} in _3631 are literal text around the substituted value.
	 */
	public static final String _3630_MSG = "Registering the sub-coordinator that is associated with the transaction {0} in the root coordinator[{1}] failed. The corresponding transaction must be rolled back.";

	public static int _3631;
	public static final Level _3631_LEVEL = Level.INFO;
	public static final String _3631_MSG = "Check the network interfaces and IP configurations in the root coordinator[{0}].";

	public static int _3632;
	public static final Level _3632_LEVEL = Level.WARNING;
	public static final String _3632_MSG = "Activate the timer that manages the active timeout for the current coordinator that is associated with the transaction {0}.";

	public static int _3633;
	public static final Level _3633_LEVEL = Level.FINER;
	/**
	 * Start of the beforeCompletion entries: the overall start, sub-coordinators, local
	 * synchronizations, failures that mark the transaction rollback-only, and completion in _3644.
	 */
	public static final String _3633_MSG = "Starting beforeCompletion for all synchronizations that are registered in the current transaction {0}.";

	public static int _3634;
	public static final Level _3634_LEVEL = Level.FINE;
	public static final String _3634_MSG = "The current root coordinator is starting beforeCompletion for only sub-coordinators of prior fix2 protocol that are associated with the transaction {0}.";

	public static int _3635;
	public static final Level _3635_LEVEL = Level.FINE;
	public static final String _3635_MSG = "Starting beforeCompletion for the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3636;
	public static final Level _3636_LEVEL = Level.WARNING;
	public static final String _3636_MSG = "Sending the beforeCompletion message to the sub-coordinator {0} registered in the current root coordinator that is associated with the transaction {1} failed. Mark the transaction as rollback only.";

	public static int _3637;
	public static final Level _3637_LEVEL = Level.FINE;
	public static final String _3637_MSG = "Starting beforeCompletion for local synchronizations that are associated with the transaction {0}.";

	public static int _3638;
	public static final Level _3638_LEVEL = Level.FINER;
	public static final String _3638_MSG = "Starting beforeCompletion for the synchronization {0} that is associated with the transaction {1}.";

	public static int _3639;
	public static final Level _3639_LEVEL = Level.WARNING;
	public static final String _3639_MSG = "An exception occurred while performing beforeCompletion for the synchronization {0} that is registered in the current root coordinator. Marking the transaction {1} as rollback only.";

	public static int _3641;
	public static final Level _3641_LEVEL = Level.FINEST;
	/**
	 * {1}, the transaction, appears before {0}, the wait in milliseconds. With arguments (5000,
	 * "tx1"), the text reads "...associated with the transaction tx1 for 5000 milliseconds".
	 */
	public static final String _3641_MSG = "Waiting for a prepare acknowledgement from the sub-coordinators that are registered in the current coordinator that is associated with the transaction {1} for {0} milliseconds.";

	public static int _3642;
	public static final Level _3642_LEVEL = Level.INFO;
	public static final String _3642_MSG = "One of the sub-coordinators registered in the current coordinator reported an error for beforeCompletion. Marking the transaction {0} as rollback only.";

	public static int _3643;
	public static final Level _3643_LEVEL = Level.WARNING;
	/**
	 * WARNING (900), and the text says that the transaction is marked rollback-only. The error
	 * case in _3642 is logged at INFO (800).
	 */
	public static final String _3643_MSG = "A timeout occurred while waiting for the sub-coordinators that are registered in the current root coordinator to reply. Marking the transaction {0} as rollback only.";

	public static int _3644;
	public static final Level _3644_LEVEL = Level.FINE;
	public static final String _3644_MSG = "BeforeCompletion has been called for all synchronizations that are associated with the transaction {0}.";

	public static int _3645;
	public static final Level _3645_LEVEL = Level.FINER;
	/**
	 * Start of the prepare entries. {1} carries the status, so the same entry shows the state the
	 * coordinator was in when prepare began.
	 */
	public static final String _3645_MSG = "Attempting to prepare the current coordinator that is associated with the transaction {0}. status = {1}";

	public static int _3646;
	public static final Level _3646_LEVEL = Level.FINE;
	public static final String _3646_MSG = "Beginning to distribute a prepare message to all sub-coordinators that are associated with the transaction {0}.";

	public static int _3647;
	public static final Level _3647_LEVEL = Level.FINE;
	public static final String _3647_MSG = "Sending a prepare message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3648;
	public static final Level _3648_LEVEL = Level.WARNING;
	public static final String _3648_MSG = "Sending a prepare message to the sub-coordinator {0} registered in the current root coordinator that is associated with the transaction {1} failed. The corresponding transaction will be rolled back.";

	public static int _3649;
	public static final Level _3649_LEVEL = Level.FINE;
	public static final String _3649_MSG = "Beginning to prepare all local resources that are associated with the transaction {0}.";

	public static int _3650;
	public static final Level _3650_LEVEL = Level.FINER;
	public static final String _3650_MSG = "Closing the local resource {0} that is associated with the transaction {1}.";

	public static int _3651;
	public static final Level _3651_LEVEL = Level.FINE;
	public static final String _3651_MSG = "Beginning to prepare the resource {0} that is associated with the transaction {1}.";

	public static int _3652;
	public static final Level _3652_LEVEL = Level.FINE;
	public static final String _3652_MSG = "The resource {0} that is associated with the transaction {1} is prepared.";

	public static int _3653;
	public static final Level _3653_LEVEL = Level.FINE;
	public static final String _3653_MSG = "Preparing the resource {0} that is associated with the transaction {1} failed. The corresponding transaction will be rolled back.";

	public static int _3654;
	public static final Level _3654_LEVEL = Level.FINE;
	/**
	 * Both arguments follow the resource-then-transaction order used throughout the prepare
	 * entries _3650 to _3655.
	 */
	public static final String _3654_MSG = "The resource {0} that is associated with the transaction {1} is read-only. This will be ignored when determining the global decision.";

	public static int _3655;
	public static final Level _3655_LEVEL = Level.FINE;
	public static final String _3655_MSG = "The local transaction resource {0} is included in the current coordinator that is associated with the transaction {1}.";

	public static int _3656;
	public static final Level _3656_LEVEL = Level.FINER;
	/**
	 * Same index order as _3641: {0} the wait in milliseconds and {1} the transaction.
	 */
	public static final String _3656_MSG = "Waiting for prepare acknowledgements from the sub-coordinators that are associated with the transaction {1} for {0} milliseconds.";

	public static int _3657;
	public static final Level _3657_LEVEL = Level.INFO;
	public static final String _3657_MSG = "An error occurred in one of the sub-coordinators during prepare. The transaction {0} will be rolled back.";

	public static int _3658;
	public static final Level _3658_LEVEL = Level.WARNING;
	public static final String _3658_MSG = "A timeout occurred while waiting for the prepare acknowledgement from the sub-coordinator(s). The transaction {0} will be rolled back.";

	public static int _3659;
	public static final Level _3659_LEVEL = Level.FINE;
	/**
	 * Start of the commit-condition entries, which cover how many local transaction resources the
	 * transaction holds and where they sit.
	 */
	public static final String _3659_MSG = "Beginning to check whether the current transaction {0} meets the commit condition.";

	public static int _3660;
	public static final Level _3660_LEVEL = Level.FINE;
	public static final String _3660_MSG = "More than one local transaction resource is included in the current transaction {0}. The corresponding transaction will be rolled back.";

	public static int _3661;
	public static final Level _3661_LEVEL = Level.FINE;
	public static final String _3661_MSG = "A single local transaction resource is included in the transaction {0}.";

	public static int _3662;
	public static final Level _3662_LEVEL = Level.FINE;
	public static final String _3662_MSG = "Committing a local transaction resource that is registered in the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3663;
	public static final Level _3663_LEVEL = Level.INFO;
	public static final String _3663_MSG = "An error occurred in the sub-coordinator {0} during commit. The transaction {1} will be rolled back.";

	public static int _3664;
	public static final Level _3664_LEVEL = Level.WARNING;
	/**
	 * {0} is the sub-coordinator and {1} is placed inside the phrase "will be {1} rolled back".
	 * The argument reads as a qualifier placed before "rolled back".
	 */
	public static final String _3664_MSG = "A timeout occurred while waiting for a reply from the sub-coordinator {0}. The transaction will be {1} rolled back.";

	public static int _3665;
	public static final Level _3665_LEVEL = Level.FINER;
	/**
	 * Three arguments: {0} the GTID, {1} the decision and {2} the sub-coordinator's TM
	 * information.
	 */
	public static final String _3665_MSG = "The global decision for the transaction that has the GTID {0} was decided as {1} by the local XA resource in the sub-coordinator that has the TM information {2}.";

	public static int _3666;
	public static final Level _3666_LEVEL = Level.FINE;
	public static final String _3666_MSG = "A single local transaction resource is included in the current transaction {0}.";

	public static int _3667;
	public static final Level _3667_LEVEL = Level.FINE;
	public static final String _3667_MSG = "Committing the local transaction resource {0} registered in the current root coordinator that is associated with the transaction {1}.";

	public static int _3668;
	public static final Level _3668_LEVEL = Level.INFO;
	public static final String _3668_MSG = "An error occurred in the local resource {0} during commit. The transaction {1} will be rolled back.";

	public static int _3669;
	public static final Level _3669_LEVEL = Level.INFO;
	/**
	 * INFO (800), with {0} the local XA resource and {1} the GTID of the transaction being rolled
	 * back.
	 */
	public static final String _3669_MSG = "An exception occurred during commit because the local XA resource {0} exists in the current root coordinator. The transaction that has the GTID {1} will be rolled back.";

	public static int _3670;
	public static final Level _3670_LEVEL = Level.FINE;
	public static final String _3670_MSG = "The local resource {0} that is associated with the transaction that has the GTID {1} was {2}ed and the transaction has been completed.";

	public static int _3671;
	public static final Level _3671_LEVEL = Level.FINE;
	public static final String _3671_MSG = "It has been determined to roll back the current coordinator that is associated with the transaction {0} will be rolled back.";

	public static int _3672;
	public static final Level _3672_LEVEL = Level.FINE;
	/**
	 * {1} sits in a verb position after "determined to", so the argument is read as the action
	 * taken on the coordinator named by the transaction in {0}.
	 */
	public static final String _3672_MSG = "It has been determined to {1} the current coordinator that is associated with the transaction {0}.";

	public static int _3673;
	public static final Level _3673_LEVEL = Level.FINE;
	public static final String _3673_MSG = "Committing the local XA resource has an effect on the global decision because the local XA resource is included in the sub-coordinator that is associated with the transaction that has the GTID {0}.";

	public static int _3674;
	public static final Level _3674_LEVEL = Level.FINE;
	public static final String _3674_MSG = "The current {0} coordinator that is associated with the transaction {1} has decided to commit.";

	public static int _3675;
	public static final Level _3675_LEVEL = Level.FINE;
	/**
	 * Start of the beforeCompletionAndPrepare entries. _3677 is the WARNING send failure, and
	 * _3678 and _3679 log the replies to this message and to plain prepare.
	 */
	public static final String _3675_MSG = "Sending a beforeCompletionAndPrepare message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3676;
	public static final Level _3676_LEVEL = Level.WARNING;
	public static final String _3676_MSG = "An exception occurred while preparing the current root coordinator that is associated with the transaction {0}. The corresponding transaction will be rolled back.";

	public static int _3677;
	public static final Level _3677_LEVEL = Level.WARNING;
	public static final String _3677_MSG = "Sending a beforeCompletionAndPrepare message to the sub-coordinator {0} registered in the current root coordinator that is associated with the transaction {1} failed. The corresponding transaction will be rolled back.";

	public static int _3678;
	public static final Level _3678_LEVEL = Level.FINE;
	public static final String _3678_MSG = "The response {0} for the beforeCompletionAndPrepare message has arrived from the sub-coordinator {1} that is registered in the current coordinator.";

	public static int _3679;
	public static final Level _3679_LEVEL = Level.FINE;
	public static final String _3679_MSG = "The response {0} for the prepare message has arrived from the sub-coordinator {1} that is registered in the current coordinator.";

	public static int _3680;
	public static final Level _3680_LEVEL = Level.FINE;
	public static final String _3680_MSG = "Attempting to activate the timer in the prepared state in sub-coordinator that is associated with the transaction that has the GTID {0}.";

	public static int _3681;
	public static final Level _3681_LEVEL = Level.FINE;
	public static final String _3681_MSG = "Activating the timer in the prepared state with the timeout value {0} for the current coordinator that is associated with the transaction that has the GTID {1}.";

	public static int _3683;
	public static final Level _3683_LEVEL = Level.FINE;
	public static final String _3683_MSG = "Attempting to disable the timer in the prepared state for the current coordinator that is associated with the transaction that has the GTID {0}.";

	public static int _3684;
	public static final Level _3684_LEVEL = Level.FINE;
	public static final String _3684_MSG = "There is no sub-coordinator to execute before_completion.";

	public static int _3685;
	public static final Level _3685_LEVEL = Level.FINE;
	public static final String _3685_MSG = "There is no prior fix2 sub-coordinator to execute before_completion. Others are executed in beforeCompletionAndPrepare phase.";

	public static int _3687;
	public static final Level _3687_LEVEL = Level.FINE;
	/**
	 * A text without placeholders, logged when there are no prior fix2 sub-coordinators to run
	 * before_completion for.
	 */
	public static final String _3687_MSG = "Disabled the timer in the prepared state for the current coordinator that is associated with the transaction {0}.";

	public static int _3688;
	public static final Level _3688_LEVEL = Level.FINER;
	public static final String _3688_MSG = "Attempting to activate the timer in the prepared state for the current sub-coordinator that is associated with the transaction {0}.";

	public static int _3689;
	public static final Level _3689_LEVEL = Level.FINE;
	public static final String _3689_MSG = "The sub-coordinator did not receive the global decision within the prepared timeout from the root coordinator that is associated with the transaction that has the GTID {0}. An exception occurred while rolling back the LocalXAResource.";

	public static int _3690;
	public static final Level _3690_LEVEL = Level.FINE;
	public static final String _3690_MSG = "Activating the timeout in the prepared state for the current sub-coordinator that is associated with the transaction {0}.";

	public static int _3695;
	public static final Level _3695_LEVEL = Level.FINE;
	/**
	 * {0} is the transaction and {1} its global decision.
	 */
	public static final String _3695_MSG = "Returning the global decision of the current transaction {0}. The global decision is {1}.";

	public static int _3696;
	public static final Level _3696_LEVEL = Level.FINER;
	public static final String _3696_MSG = "The current root or sub-coordinator is trying to commit the transaction that has the GTID {0} and is in the {1} state.";

	public static int _3697;
	public static final Level _3697_LEVEL = Level.FINE;
	/**
	 * Start of the commit distribution entries: sending to sub-coordinators, committing local
	 * resources, waiting for acknowledgements and checking completion across participants.
	 */
	public static final String _3697_MSG = "Beginning to distribute a commit message to all sub-coordinators that are associated with the transaction {0}.";

	public static int _3698;
	public static final Level _3698_LEVEL = Level.FINE;
	public static final String _3698_MSG = "Sending a commit message to the sub-coordinator {0} that is associated with the transaction {1}.";

	public static int _3699;
	public static final Level _3699_LEVEL = Level.WARNING;
	/**
	 * WARNING (900). The text says the outcome may be a mixed heuristic, and _3705 reports errors
	 * in the same phase at FINE (500).
	 */
	public static final String _3699_MSG = "Sending a commit message to the sub-coordinator {0} that is associated with the transaction {1} failed. The result may be a mixed heuristic.";

	public static int _3700;
	public static final Level _3700_LEVEL = Level.FINE;
	public static final String _3700_MSG = "Beginning to commit all local resources that are associated with the transaction {0}.";

	public static int _3701;
	public static final Level _3701_LEVEL = Level.FINE;
	public static final String _3701_MSG = "Beginning to commit for the resource {0} that is associated with the transaction {1}.";

	public static int _3702;
	public static final Level _3702_LEVEL = Level.INFO;
	public static final String _3702_MSG = "An exception occurred while committing the resource {0} that is associated with the transaction that has the GTID {1}. The result is 'heuristic'.";

	public static int _3703;
	public static final Level _3703_LEVEL = Level.FINE;
	public static final String _3703_MSG = "The local resource of the current coordinator that is associated with the transaction that has the GTID {0} has been committed. Attempting to perform afterCompletion for synchronizations.";

	public static int _3704;
	public static final Level _3704_LEVEL = Level.FINER;
	/**
	 * Same index order as _3641: {0} the wait in milliseconds and {1} the transaction.
	 */
	public static final String _3704_MSG = "Waiting for acknowledgements of commit from the sub-coordinators that are associated with the transaction {1} for {0} milliseconds.";

	public static int _3705;
	public static final Level _3705_LEVEL = Level.FINE;
	public static final String _3705_MSG = "An error occurred in one of the sub-coordinator(s) during commit. The result may be a mixed heuristic.";

	public static int _3706;
	public static final Level _3706_LEVEL = Level.WARNING;
	public static final String _3706_MSG = "An acknowledgement for commit did not arrive from the sub-coordinator within the commit timeout.";

	public static int _3707;
	public static final Level _3707_LEVEL = Level.FINER;
	public static final String _3707_MSG = "Checking whether the current transaction that has the GTID {0} has completed in all the participants.";

	public static int _3708;
	public static final Level _3708_LEVEL = Level.FINE;
	public static final String _3708_MSG = "The current transaction that has the GTID {0} has completed in all the participants.";

	public static int _3709;
	public static final Level _3709_LEVEL = Level.INFO;
	/**
	 * INFO (800), so a transaction kept for replay shows at the default logger level, while _3708
	 * for a fully completed transaction is at FINE (500).
	 */
	public static final String _3709_MSG = "The current transaction that has the GTID {0} has not been partially completed. Sustaining the global decision for a replay.";

	public static int _3710;
	public static final Level _3710_LEVEL = Level.WARNING;
	public static final String _3710_MSG = "An exception occurred in the root coordinator while committing the transaction {0}.";

	public static int _3712;
	public static final Level _3712_LEVEL = Level.FINE;
	public static final String _3712_MSG = "The transaction that has the GTID {0} has been committed and is in the {1} state.";

	public static int _3713;
	public static final Level _3713_LEVEL = Level.FINE;
	public static final String _3713_MSG = "A response {0} for the commit message has arrived from the sub-coordinator that is registered in the current coordinator that is associated with the transaction {1}.";

	public static int _3714;
	public static final Level _3714_LEVEL = Level.FINE;
	public static final String _3714_MSG = "A response {0} for the beforeCompletion message has arrived from the sub-coordinator that is registered in the current coordinator that is associated with the transaction {1}.";

	public static int _3715;
	public static final Level _3715_LEVEL = Level.FINER;
	/**
	 * Start of the rollback entries. {1} carries the status at the start of the rollback.
	 */
	public static final String _3715_MSG = "Attempting to roll back the current coordinator that is associated with the transaction {0}. status = {1}";

	public static int _3716;
	public static final Level _3716_LEVEL = Level.FINE;
	/**
	 * {1}, the GTID, follows {0}, the number of coordinators. With arguments (3, "g1"), the text
	 * reads "...the GTID g1 is sending the rollback message to 3 coordinators".
	 */
	public static final String _3716_MSG = "The root coordinator that is associated with the transaction that has the GTID {1} is sending the rollback message to {0} coordinators.";

	public static int _3717;
	public static final Level _3717_LEVEL = Level.FINE;
	public static final String _3717_MSG = "Attempting to send a rollback message to the sub-coordinator {0} that is registered in the current root coordinator that is associated with the transaction {1}.";

	public static int _3718;
	public static final Level _3718_LEVEL = Level.WARNING;
	public static final String _3718_MSG = "Sending a rollback message to the sub-coordinator {0} that is registered in the current root coordinator that is associated with the transaction {1} failed.";

	public static int _3719;
	public static final Level _3719_LEVEL = Level.FINE;
	public static final String _3719_MSG = "The current coordinator tried to roll back all local resources that are associated with the transaction {0}.";

	public static int _3720;
	public static final Level _3720_LEVEL = Level.FINE;
	public static final String _3720_MSG = "The current coordinator tried to roll back the local resource {0} that is associated with the transaction {1}.";

	public static int _3721;
	public static final Level _3721_LEVEL = Level.FINE;
	public static final String _3721_MSG = "The current coordinator tried to roll back the local resource {0} that is associated with the transaction {1}.";

	public static int _3723;
	public static final Level _3723_LEVEL = Level.FINE;
	public static final String _3723_MSG = "The current coordinator tried to roll back the local resource {0} that is associated with the transaction {1}.";

	public static int _3724;
	public static final Level _3724_LEVEL = Level.WARNING;
	public static final String _3724_MSG = "An exception occurred while rolling back the current root coordinator that is associated with the transaction {0}.";

	public static int _3726;
	public static final Level _3726_LEVEL = Level.FINE;
	public static final String _3726_MSG = "Rolled back the current coordinator that is associated with the transaction {0}. status = {1}";

	public static int _3727;
	public static final Level _3727_LEVEL = Level.FINER;
	/**
	 * Start of the one-phase commit entries. _3731, _3732 and _3733 log the three outcomes:
	 * committed, rolled back, or rolled back heuristically.
	 */
	public static final String _3727_MSG = "Attempting a one-phase commit for the current root coordinator that only has one local resource and no sub-coordinator that is associated with the transaction {0}. status = {1}";

	public static int _3730;
	public static final Level _3730_LEVEL = Level.WARNING;
	public static final String _3730_MSG = "An exception occurred while performing a one phase commit for the current root coordinator that is associated with the transaction {0}.";

	public static int _3731;
	public static final Level _3731_LEVEL = Level.FINE;
	public static final String _3731_MSG = "The current root coordinator that is associated with the transaction {0} has been committed.";

	public static int _3732;
	public static final Level _3732_LEVEL = Level.FINE;
	public static final String _3732_MSG = "The current root coordinator that is associated with the transaction {0} has been rolled back.";

	public static int _3733;
	public static final Level _3733_LEVEL = Level.FINE;
	public static final String _3733_MSG = "The current root coordinator that is associated with the transaction {0} has been rolled back heuristically.";

	public static int _3734;
	public static final Level _3734_LEVEL = Level.FINE;
	public static final String _3734_MSG = "The current transaction {0} has been committed. Attempting to perform afterCompletion for synchronizations. status = {1}";

	public static int _3735;
	public static final Level _3735_LEVEL = Level.FINE;
	public static final String _3735_MSG = "A response {0} for the beforeCompletion message has arrived from the sub-coordinator that is registered in the current coordinator that is associated with the transaction {1}.";

	public static int _3736;
	public static final Level _3736_LEVEL = Level.FINE;
	/**
	 * Start of the afterCompletion entries. {1} holds the state in which synchronizations are
	 * notified, and _3737 and _3738 add the synchronization as {0} and shift the state to {2}.
	 */
	public static final String _3736_MSG = "The current coordinator tried to perform afterCompletion for all local synchronizations that are associated with the transaction {0} in the {1} state.";

	public static int _3737;
	public static final Level _3737_LEVEL = Level.FINE;
	public static final String _3737_MSG = "The current coordinator tried to perform afterCompletion for the local synchronization {0} that are associated with the transaction {1} in the {2} state.";

	public static int _3738;
	public static final Level _3738_LEVEL = Level.WARNING;
	public static final String _3738_MSG = "An exception occurred while performing afterCompletion for the synchronization {0} that is registered in the current root coordinator that is associated with the transaction {1} in the {2} state.";

	public static int _3740;
	public static final Level _3740_LEVEL = Level.FINE;
	public static final String _3740_MSG = "afterCompletion has been completed for all the local synchronizations that are associated with the transaction that has the GTID {0}.";

	public static int _3741;
	public static final Level _3741_LEVEL = Level.FINE;
	/**
	 * Start of the entries for a local transaction resource held by a sub-coordinator. _3743 and
	 * _3744 log commit success or failure, and _3745 logs an exception, each stating the resulting
	 * global decision.
	 */
	public static final String _3741_MSG = "Attempting to commit the local transaction resource {0} that is registered in the current sub-coordinator that is associated with the transaction {1}.";

	public static int _3743;
	public static final Level _3743_LEVEL = Level.FINE;
	public static final String _3743_MSG = "The local transaction resource {0} that is registered in the current sub-coordinator that is associated with the transaction {1} has been committed. It has been determined to commit for the global decision.";

	public static int _3744;
	public static final Level _3744_LEVEL = Level.FINE;
	public static final String _3744_MSG = "Committing the local transaction resource {0} that is registered in the current sub-coordinator that is associated with the transaction {1} failed. It has been determined to roll back for the global decision.";

	public static int _3745;
	public static final Level _3745_LEVEL = Level.WARNING;
	public static final String _3745_MSG = "An exception occurred while committing the local transaction resource {0} that is registered in the current sub-coordinator that is associated with the transaction {1}. It has been determined to roll back for the global decision.";

	public static int _3746;
	public static final Level _3746_LEVEL = Level.FINER;
	public static final String _3746_MSG = "The root coordinator that is associated with the transaction that has the GTID {1} received the result {0} from the commit for the sub-coordinator that has the LocalXAResource.";

	public static int _3747;
	public static final Level _3747_LEVEL = Level.FINER;
	public static final String _3747_MSG = "One or more sub-coordinators are registered in the current root coordinator that is associated with the transaction {0}.";

	public static int _3748;
	public static final Level _3748_LEVEL = Level.FINER;
	/**
	 * The sentence begins with the substituted {0}, so the argument's text becomes the first word
	 * of the logged line.
	 */
	public static final String _3748_MSG = "{0} local resource is registered to the current root coordinator that is associated with the transaction {1}.";

	public static int _3749;
	public static final Level _3749_LEVEL = Level.FINE;
	/**
	 * Three arguments: {0} is put in front of "global decision", {1} is the GTID and {2} the
	 * decision reached.
	 */
	public static final String _3749_MSG = "{0} global decision of the current coordinator that is associated with the transaction that has the GTID {1} has been decided as {2}.";

	public static int _3750;
	public static final Level _3750_LEVEL = Level.FINE;
	public static final String _3750_MSG = "Logging the global decision 'commit' of the current transaction {0}.";

	public static int _3752;
	public static final Level _3752_LEVEL = Level.SEVERE;
	/**
	 * SEVERE (1000), while the matching failure when logging completion in _3756 is at WARNING
	 * (900).
	 */
	public static final String _3752_MSG = "A runtime exception occurred while logging the global decision 'commit'.";

	public static int _3754;
	public static final Level _3754_LEVEL = Level.FINE;
	public static final String _3754_MSG = "Logging that the transaction {0} has completed.";

	public static int _3756;
	public static final Level _3756_LEVEL = Level.WARNING;
	public static final String _3756_MSG = "A runtime exception occurred while logging that the transaction has completed.";

	public static int _3757;
	public static final Level _3757_LEVEL = Level.FINE;
	public static final String _3757_MSG = "The global decision of the current transaction {0} is {1}.";

	public static int _3758;
	public static final Level _3758_LEVEL = Level.FINE;
	public static final String _3758_MSG = "Marking the current coordinator that is associated with the transaction {0} as rollback only.";

	public static int _3759;
	public static final Level _3759_LEVEL = Level.FINEST;
	public static final String _3759_MSG = "The current coordinator that is associated with the transaction {0} is marked as rollback only";

	public static int _3761;
	public static final Level _3761_LEVEL = Level.FINEST;
	/**
	 * Start of the getter trace entries for the transaction instance, local and global IDs, a new
	 * branch XID, a local resource and the propagation context.
	 */
	public static final String _3761_MSG = "Returning the transaction instance that is associated with the transaction {0}.";

	public static int _3762;
	public static final Level _3762_LEVEL = Level.FINE;
	public static final String _3762_MSG = "Returning the local transaction ID {0} of the current coordinator that is associated with the transaction that has the GTID {1}.";

	public static int _3763;
	public static final Level _3763_LEVEL = Level.FINE;
	public static final String _3763_MSG = "Returning the global transaction ID {0} of the current transaction.";

	public static int _3764;
	public static final Level _3764_LEVEL = Level.FINE;
	public static final String _3764_MSG = "Returning the XID instance for the new branch {0} that is associated with the transaction {1}.";

	public static int _3765;
	public static final Level _3765_LEVEL = Level.FINE;
	public static final String _3765_MSG = "Returning the local resource that corresponds to the XA resource {0} that is associated with the transaction {1}.";

	public static int _3766;
	public static final Level _3766_LEVEL = Level.FINE;
	public static final String _3766_MSG = "Returning the propagation context {0} that is associated with the transaction {1}.";

	public static int _3767;
	public static final Level _3767_LEVEL = Level.FINEST;
	/**
	 * Start of the teardown entries for a coordinator: the attempt, removal from the manager,
	 * clearing resources and message collectors, and the final FINE notice in _3772.
	 */
	public static final String _3767_MSG = "Attempting to destroy the current coordinator that is associated with the transaction that has the GTID {0}.";

	public static int _3768;
	public static final Level _3768_LEVEL = Level.FINEST;
	public static final String _3768_MSG = "Removing a coordinator from the transaction manager.";

	public static int _3770;
	public static final Level _3770_LEVEL = Level.FINEST;
	public static final String _3770_MSG = "Clearing the transactional resources that were used in the current coordinator.";

	public static int _3771;
	public static final Level _3771_LEVEL = Level.FINEST;
	public static final String _3771_MSG = "Clearing the message collectors.";

	public static int _3772;
	public static final Level _3772_LEVEL = Level.FINE;
	public static final String _3772_MSG = "The current coordinator that is associated with the transaction that has the GTID {0} has been destroyed.";

	public static int _3773;
	public static final Level _3773_LEVEL = Level.FINE;
	/**
	 * Start of the flush entries, on both the root side (_3774 to _3779) and the sub-coordinator
	 * side (_3780 to _3783), then local synchronizations (_3784 to _3787).
	 */
	public static final String _3773_MSG = "The current coordinator that is associated with the transaction that has the GTID {0} tried to flush.";

	public static int _3774;
	public static final Level _3774_LEVEL = Level.FINE;
	public static final String _3774_MSG = "The current root coordinator tried to flush all synchronizations that are associated with the transaction {0}.";

	public static int _3775;
	public static final Level _3775_LEVEL = Level.FINE;
	public static final String _3775_MSG = "Attempting to flush the sub-coordinator {0} that is registered in the current root coordinator that is associated with the transaction {1}.";

	public static int _3776;
	public static final Level _3776_LEVEL = Level.WARNING;
	public static final String _3776_MSG = "An exception occurred while flushing the sub-coordinator {0} that is registered in the current root coordinator that is associated with the transaction {1}.";

	public static int _3777;
	public static final Level _3777_LEVEL = Level.FINE;
	/**
	 * Same index order as _3641: {0} the wait in milliseconds and {1} the transaction.
	 */
	public static final String _3777_MSG = "Waiting for the flush acknowledgments from the sub-coordinators that are registered in the current root coordinator that is associated with the transaction {1} for {0} milliseconds.";

	public static int _3778;
	public static final Level _3778_LEVEL = Level.SEVERE;
	public static final String _3778_MSG = "A timeout occurred while waiting for a flush acknowledgement from the sub-coordinators that are registered in the current coordinator that is associated with the transaction {0}.";

	public static int _3779;
	public static final Level _3779_LEVEL = Level.SEVERE;
	public static final String _3779_MSG = "An error occurred in one of the sub-coordinators that are registered in the current root coordinator during flush.";

	public static int _3780;
	public static final Level _3780_LEVEL = Level.FINE;
	public static final String _3780_MSG = "The current sub-coordinator sent a flush request to the root coordinator that has the TM information {0} and that is associated with the transaction that has the GTID {1}.";

	public static int _3781;
	public static final Level _3781_LEVEL = Level.FINE;
	/**
	 * Three arguments placed out of order: {1} the root coordinators, {2} the transaction, and {0}
	 * the wait in milliseconds at the end.
	 */
	public static final String _3781_MSG = "Waiting for a flush acknowledgement from the root coordinators {1} that are associated with the transaction {2} for {0} milliseconds.";

	public static int _3782;
	public static final Level _3782_LEVEL = Level.WARNING;
	public static final String _3782_MSG = "A timeout occurred while waiting for a flush acknowledgement from the root coordinator {0} that is associated with the transaction {1}.";

	public static int _3783;
	public static final Level _3783_LEVEL = Level.SEVERE;
	public static final String _3783_MSG = "An error occurred in the root coordinator {0} that is associated with the transaction {1} during flush.";

	public static int _3784;
	public static final Level _3784_LEVEL = Level.FINE;
	public static final String _3784_MSG = "The current coordinator tried to flush all local synchronizations that are associated with the transaction {0}.";

	public static int _3785;
	public static final Level _3785_LEVEL = Level.FINE;
	public static final String _3785_MSG = "The current coordinator tried to flush the local synchronization {0} that is associated with the transaction {1}.";

	public static int _3786;
	public static final Level _3786_LEVEL = Level.SEVERE;
	public static final String _3786_MSG = "An exception occurred while flushing the synchronization {0} that is registered in the current coordinator that is associated with the transaction {1}.";

	public static int _3787;
	public static final Level _3787_LEVEL = Level.FINE;
	public static final String _3787_MSG = "All of the local synchronizations that are associated with the transaction {0} have been flushed.";

	public static int _3788;
	public static final Level _3788_LEVEL = Level.FINE;
	public static final String _3788_MSG = "A response {0} for the flush message has arrived from the sub-coordinator that is registered in the current root coordinator.";

	public static int _3789;
	public static final Level _3789_LEVEL = Level.FINE;
	public static final String _3789_MSG = "A response {0} for the flush message has arrived from the root coordinator that is registered in the current sub-coordinator.";

	public static int _3790;
	public static final Level _3790_LEVEL = Level.FINE;
	/**
	 * {0} is the transaction and {1} the ID of the external transaction it came from. _3791 and
	 * _3793 belong to the same external-transaction case.
	 */
	public static final String _3790_MSG = "The current coordinator that is associated with the transaction {0} is propagated from the external transaction that has the ID {1}.";

	public static int _3791;
	public static final Level _3791_LEVEL = Level.FINE;
	public static final String _3791_MSG = "Returning the external XID {0} for logging.";

	public static int _3793;
	public static final Level _3793_LEVEL = Level.SEVERE;
	public static final String _3793_MSG = "A local XA resource cannot be used with external transactions. Rolling back the transaction that has the GTID {0}.";

	public static int _3794;
	public static final Level _3794_LEVEL = Level.SEVERE;
	public static final String _3794_MSG = "An unknown exception occurred while rolling back the transaction.";

	public static int _3795;
	public static final Level _3795_LEVEL = Level.FINER;
	/**
	 * {0} is the source and {1} the target of a translation. _3796 and _3797 report the success
	 * (FINE) or failure (INFO) of the same translation.
	 */
	public static final String _3795_MSG = "{0} will be translated to {1}.";

	public static int _3796;
	public static final Level _3796_LEVEL = Level.FINE;
	public static final String _3796_MSG = "{0} was successfully translated to {1}.";

	public static int _3797;
	public static final Level _3797_LEVEL = Level.INFO;
	public static final String _3797_MSG = "Translating {0} to {1} failed.";

	public static int _3798;
	public static final Level _3798_LEVEL = Level.WARNING;
	public static final String _3798_MSG = "The current coordinator that is associated with the transaction {0} did not perform prepare because the transaction is marked as rollback during beforeCompletion phase.";

	public static int _3799;
	public static final Level _3799_LEVEL = Level.FINE;
	public static final String _3799_MSG = "Current sub coordinator is {0} registered to the root coordinator.";

	public static int _3800;
	public static final Level _3800_LEVEL = Level.FINE;
	public static final String _3800_MSG = "The current coordinator that is associated with the transaction {0} has been prepared and its state is {1}.";

	public static int _3801;
	public static final Level _3801_LEVEL = Level.FINER;
	public static final String _3801_MSG = "The current coordinator that is associated with the transaction {0} did not perform beforeCompletion because the transaction is marked as rollback only.";

	public static int _3802;
	public static final Level _3802_LEVEL = Level.WARNING;
	/**
	 * Start of the state-change entries. {0} is the transaction, and {1} and {2} are the states
	 * before and after the forced change.
	 */
	public static final String _3802_MSG = "An IllegalStateException occurred while changing the state of the transaction {0}. The state will be forcibly changed from {1} to {2}.";

	public static int _3803;
	public static final Level _3803_LEVEL = Level.WARNING;
	/**
	 * {0} is not referenced, so whatever is passed first does not appear in the text. The from and
	 * to states must be passed as the second and third arguments.
	 */
	public static final String _3803_MSG = "An IllegalStateException (duplicated state) occurred while updating the current state of the coordinator. The state will be forcibly changed from {1} to {2}.";

	public static int _3804;
	public static final Level _3804_LEVEL = Level.INFO;
	public static final String _3804_MSG = "Marking as rollback only failed because the state {1} of the transaction that has the GTID {0} was wrong.";

	public static int _3805;
	public static final Level _3805_LEVEL = Level.FINE;
	/**
	 * {0} is the current state, {1} the new state and {2} the GTID.
	 */
	public static final String _3805_MSG = "The current state ({0}) of the coordinator will be changed into the new state ({1}). GTID = {2}";

	public static int _3806;
	public static final Level _3806_LEVEL = Level.FINE;
	/**
	 * As in _3803, only {1} and {2} appear, so the from and to states take the second and third
	 * argument positions.
	 */
	public static final String _3806_MSG = "An IllegalStateException occurred while updating the current state of the coordinator from {1} to {2}.";

	public static int _3807;
	public static final Level _3807_LEVEL = Level.FINE;
	public static final String _3807_MSG = "Beginning to prepare the current coordinator that is associated with the transaction {0}. status = {1}";

	public static int _3808;
	public static final Level _3808_LEVEL = Level.FINE;
	public static final String _3808_MSG = "Beginning to commit the current coordinator that is associated with the transaction {0}. status = {1}";

	public static int _3809;
	public static final Level _3809_LEVEL = Level.FINE;
	public static final String _3809_MSG = "Beginning to roll back the current coordinator that is associated with the transaction {0}. status = {1}";

	public static int _3810;
	public static final Level _3810_LEVEL = Level.FINE;
	/**
	 * {0} is the GTID and {1} the state at the time of the one-phase commit described in _3727.
	 */
	public static final String _3810_MSG = "The root coordinator performed a one-phase commit because there is a local resource and no sub-coordinator in the transaction that has the GTID {0} and is in the {1} state.";

	public static int _3811;
	public static final Level _3811_LEVEL = Level.WARNING;
	public static final String _3811_MSG = "Forcibly executing the resource's \"end()\" failed. GTID = {0}, resource = {1}, {2}";

	public static int _3812;
	public static final Level _3812_LEVEL = Level.FINE;
	public static final String _3812_MSG = "The root coordinator registered the sub-coordinator {0} directly.";

	public static int _3813;
	public static final Level _3813_LEVEL = Level.FINE;
	public static final String _3813_MSG = "current coordinator has not a valid gtid.";

	public static int _3814;
	public static final Level _3814_LEVEL = Level.FINE;
	public static final String _3814_MSG = "transaction is not begun";

	public static int _3815;
	public static final Level _3815_LEVEL = Level.FINE;
	/**
	 * The square brackets are literal text, so the exception's text form appears inside them.
	 */
	public static final String _3815_MSG = "exception occurred from TMLink connection : [{0}]";

	/**
	 * From here on, entries have only a _MSG text, with no int slot or Level. The text ends in a
	 * colon and a space, so a value appended after it reads as the label's content.
	 */
	public static final String _3816_MSG = "the coordinator resource does not exist : ";
	public static final String _3817_MSG = "This table supports only Xid-type key";
	/**
	 * Combined with the suffixes below: "error code : " + code + _3819_MSG produces "error code :
	 * <code>, XA_RBROLLBACK, Indicates that the rollback...". Each suffix starts with a comma and
	 * a space so that it can follow the code directly.
	 */
	public static final String _3818_MSG = "error code : ";
	/**
	 * The names inside these suffixes match constant names of javax.transaction.xa.XAException.
	 * The code value itself is kept out of each text, so only the name and description come from
	 * here.
	 */
	public static final String _3819_MSG = ", XA_RBROLLBACK, Indicates that the rollback was caused by an unspecified reason.";
	public static final String _3820_MSG = ", XA_RBCOMMFAIL, Indicates that the rollback was caused by a communication failure.";
	public static final String _3821_MSG = ", XA_RBDEADLOCK, A deadlock was detected.";
	public static final String _3822_MSG = ", XA_RBINTEGRITY, A condition that violates the integrity of the resource was detected.";
	public static final String _3823_MSG = ", XA_RBOTHER, The resource manager rolled back the transaction branch for a reason not on this list.";
	public static final String _3824_MSG = ", XA_RBPROTO, A protocol error occurred in the resource manager.";
	public static final String _3825_MSG = ", XA_RBTIMEOUT, A transaction branch took too long.";
	/**
	 * A single text names both XA_RBTRANSIENT and XA_RBEND, so one entry serves either name.
	 */
	public static final String _3826_MSG = ", XA_RBTRANSIENT, May retry the transaction branch. or XA_RBEND, The inclusive upper bound of the rollback error code.";
	public static final String _3827_MSG = ", XA_NOMIGRATE, Resumption must occur where the suspension occurred.";
	public static final String _3828_MSG = ", XA_HEURHAZ, The transaction branch may have been heuristically completed.";
	public static final String _3829_MSG = ", XA_HEURCOM, The transaction branch has been heuristically committed.";
	public static final String _3830_MSG = ", XA_HEURRB, The transaction branch has been heuristically rolled back.";
	public static final String _3831_MSG = ", XA_HEURMIX, The transaction branch has been heuristically committed and rolled back.";
	public static final String _3832_MSG = ", XA_RETRY, Routine returned with no effect and may be reissued.";
	public static final String _3833_MSG = ", XA_RDONLY, The transaction branch was read-only and has been committed.";
	/**
	 * The XAER_ entries follow the XA_ entries and carry the resource manager error names in the
	 * same ", NAME, description" form.
	 */
	public static final String _3834_MSG = ", XAER_ASYNC, There is an asynchronous operation already outstanding.";
	public static final String _3835_MSG = ", XAER_RMERR, A resource manager error has occurred in the transaction branch.";
	public static final String _3836_MSG = ", XAER_NOTA, The XID is not valid.";
	public static final String _3837_MSG = ", XAER_INVAL, Invalid arguments were given.";
	public static final String _3838_MSG = ", XAER_PROTO, Routine was invoked in an improper context.";
	public static final String _3839_MSG = ", XAER_RMFAIL, Resource manager is unavailable.";
	public static final String _3840_MSG = ", XAER_DUPID, The XID already exists.";
	public static final String _3841_MSG = ", XAER_OUTSIDE, The resource manager is doing work outside a global transaction.";
	/**
	 * Covers codes that none of the named suffixes above describe. It keeps the leading comma, so
	 * it can be appended the same way.
	 */
	public static final String _3842_MSG = ", Unknown XAException error code";
	
	/**
	 * Runs once, when the class is first initialized, and only after every field above has its
	 * value.
	 */
	static 
	{
		// Passes the class literal, not an instance, to ErrorMsgManager.init. If this call throws,
		// initialization of this class fails with ExceptionInInitializerError, and later attempts
		// to use the class fail with NoClassDefFoundError.
		ErrorMsgManager.init(JeusMessage_TM1.class);
	}
}
