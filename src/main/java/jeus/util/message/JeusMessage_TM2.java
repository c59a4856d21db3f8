/*
 * Defines a catalog of transaction-manager log messages. Each entry is a triple: a text template
 * with indexed {n} placeholders, a java.util.logging Level, and an int id field that shares the
 * same numeric suffix. The text and level are fixed when the fields are declared. The ids start at
 * zero and are filled in only by the static initializer at the bottom, which passes the whole
 * class to ErrorMsgManager.init. Because the int fields are not constant variables, reading one
 * from outside triggers class initialization first, so a caller never sees an id before that
 * initializer has run.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * The class is final and has only static members, so it acts as a namespace of constants. To add a
 * message, declare the _MSG, _LEVEL and int fields under one numeric suffix, following the pattern
 * every complete entry here uses.
 */
public final class JeusMessage_TM2 extends JeusMessage {
    /**
     * This is a compile-time constant String, so code that reads moduleName gets the value
     * inlined. Such a read does not by itself trigger the static initializer below.
     */
    public static final String moduleName = "TM";
    /**
     * Placeholder indexes need not follow reading order. Here {1} is the GTID and {0} the TM
     * information, so passing (tmInfo, gtid) yields "...the transaction that has the GTID gtid is
     * tmInfo."
     */
    public static final String _4001_MSG = "The TM information of the coordinator resource that represents the sub-coordinator that is associated with the transaction that has the GTID {1} is {0}.";
    public static final Level _4001_LEVEL = Level.FINE;
    /**
     * Each id field has no initializer, so it holds 0 until the static block runs. Code inside
     * this class that ran before that block would still see 0.
     */
    public static int _4001;
    public static final String _4002_MSG = "Returning the sub-coordinator {0} that corresponds to the current coordinator resource.";
    public static final Level _4002_LEVEL = Level.FINEST;
    public static int _4002;
    /**
     * Entries 4003 to 4020 come in pairs. The "Sending ..." entry is at FINER and takes the
     * sub-coordinator as {0} and the transaction as {1}. It is followed by a "was sent" entry at
     * FINE with no placeholders. A logger set to FINE therefore shows only the confirmations,
     * while one set to FINER shows both halves of each exchange.
     */
    public static final String _4003_MSG = "Sending prepare to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4003_LEVEL = Level.FINER;
    public static int _4003;
    public static final String _4004_MSG = "The prepare message was sent.";
    public static final Level _4004_LEVEL = Level.FINE;
    public static int _4004;
    public static final String _4005_MSG = "Sending commit to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4005_LEVEL = Level.FINER;
    public static int _4005;
    public static final String _4006_MSG = "The commit message was sent.";
    public static final Level _4006_LEVEL = Level.FINE;
    public static int _4006;
    public static final String _4007_MSG = "Sending rollback to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4007_LEVEL = Level.FINER;
    public static int _4007;
    public static final String _4008_MSG = "The rollback message was sent.";
    public static final Level _4008_LEVEL = Level.FINE;
    public static int _4008;
    public static final String _4009_MSG = "Sending one-phase commit to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4009_LEVEL = Level.FINER;
    public static int _4009;
    public static final String _4010_MSG = "The one-phase commit message was sent.";
    public static final Level _4010_LEVEL = Level.FINE;
    public static int _4010;
    public static final String _4011_MSG = "Returning a registration acknowledgement to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4011_LEVEL = Level.FINER;
    public static int _4011;
    public static final String _4012_MSG = "The registration acknowledgement was sent.";
    public static final Level _4012_LEVEL = Level.FINE;
    public static int _4012;
    public static final String _4013_MSG = "Sending 'LocalXAResource commit' to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4013_LEVEL = Level.FINER;
    public static int _4013;
    public static final String _4014_MSG = "The 'LocalXAResource commit' message was sent.";
    public static final Level _4014_LEVEL = Level.FINE;
    public static int _4014;
    public static final String _4015_MSG = "Sending beforeCompletion to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4015_LEVEL = Level.FINER;
    public static int _4015;
    public static final String _4016_MSG = "The beforeCompletion message was sent.";
    public static final Level _4016_LEVEL = Level.FINE;
    public static int _4016;
    public static final String _4017_MSG = "Sending flush to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4017_LEVEL = Level.FINER;
    public static int _4017;
    public static final String _4018_MSG = "The flush message was sent.";
    public static final Level _4018_LEVEL = Level.FINE;
    public static int _4018;
    public static final String _4019_MSG = "Sending beforeCompletionAndPrepare to the sub-coordinator {0} that is associated with the transaction {1}.";
    public static final Level _4019_LEVEL = Level.FINER;
    public static int _4019;
    public static final String _4020_MSG = "The beforeCompletionAndPrepare message was sent.";
    public static final Level _4020_LEVEL = Level.FINE;
    public static int _4020;

    /**
     * The numbering jumps from 4020 to 4101, and later to 4203, 4231, 4301, 4401 and beyond. Since
     * the ranges are not contiguous, check a new entry's suffix against every existing one, not
     * just the neighbouring block.
     */
    public static final String _4101_MSG = "Generating an external XID object using the external transaction ID {0}.";
    public static final Level _4101_LEVEL = Level.FINEST;
    public static int _4101;

    /**
     * {1} is a timeout in milliseconds, while 4207 reports its value in seconds. Each caller must
     * pass a number in the unit that its own template names.
     */
    public static final String _4203_MSG = "Attempting to begin the transaction that has the external transaction ID {0} and an active timeout value of {1} milliseconds.";
    public static final Level _4203_LEVEL = Level.FINE;
    public static int _4203;
    /**
     * 4204 and 4205 are at FINER, one level below the FINE attempt message in 4203. A FINE logger
     * records the attempt but not which of these two association paths followed it.
     */
    public static final String _4204_MSG = "Creating a new transaction context and associating it with the current thread.";
    public static final Level _4204_LEVEL = Level.FINER;
    public static int _4204;
    public static final String _4205_MSG = "Associating the current thread with the transaction associated with the external transaction ID {0}.";
    public static final Level _4205_LEVEL = Level.FINER;
    public static int _4205;
    /**
     * The text only warns that an exception may follow, yet the entry carries SEVERE. That is the
     * level used elsewhere here for the 4231 group and for two-phase commit failures.
     */
    public static final String _4206_MSG = "The current thread is already associated with a transaction. An exception may be thrown.";
    public static final Level _4206_LEVEL = Level.SEVERE;
    public static int _4206;
    public static final String _4207_MSG = "The default timeout value of the TMXAResource that has the ID {0} was changed to {1} seconds.";
    public static final Level _4207_LEVEL = Level.FINE;
    public static int _4207;

    /**
     * Entries 4231 to 4237 share one sentence shape, take no placeholders and all use SEVERE. Any
     * logger whose threshold is INFO or lower records every one of them.
     */
    public static final String _4231_MSG = "end() was never called in the local transaction resource. Verify the transaction logic of JEUS.";
    public static final Level _4231_LEVEL = Level.SEVERE;
    public static int _4231;
    public static final String _4232_MSG = "forget() was never called in the local transaction resource. Verify the transaction logic of JEUS.";
    public static final Level _4232_LEVEL = Level.SEVERE;
    public static int _4232;
    public static final String _4233_MSG = "getTransactionTimeout() was never called in the local transaction resource. Verify the transaction logic of JEUS.";
    public static final Level _4233_LEVEL = Level.SEVERE;
    public static int _4233;
    public static final String _4234_MSG = "isSameRM() was never called in the local transaction resource. Verify the transaction logic of JEUS.";
    public static final Level _4234_LEVEL = Level.SEVERE;
    public static int _4234;
    public static final String _4235_MSG = "prepare() was never called in the local transaction resource. Verify the transaction logic of JEUS.";
    public static final Level _4235_LEVEL = Level.SEVERE;
    public static int _4235;
    public static final String _4236_MSG = "recover() was never called in the local transaction resource. Verify the transaction logic of JEUS.";
    public static final Level _4236_LEVEL = Level.SEVERE;
    public static int _4236;
    public static final String _4237_MSG = "start() was never called in the local transaction resource. Verify the transaction logic of JEUS.";
    public static final Level _4237_LEVEL = Level.SEVERE;
    public static int _4237;

    /**
     * 4301 takes no argument, while 4302 to 4305 each take one value as {0}. All GTID
     * initialization entries are at FINEST, the lowest level used in this catalog, so they appear
     * only under the most verbose setting.
     */
    public static final String _4301_MSG = "Initializing the GTID for remote transactions.";
    public static final Level _4301_LEVEL = Level.FINEST;
    public static int _4301;
    /**
     * 4302, 4303 and 4304 have identical text and level but separate id fields. Each remains a
     * distinct entry, and only the id tells which one was emitted.
     */
    public static final String _4302_MSG = "Initializing the GTID {0}.";
    public static final Level _4302_LEVEL = Level.FINEST;
    public static int _4302;
    public static final String _4303_MSG = "Initializing the GTID {0}.";
    public static final Level _4303_LEVEL = Level.FINEST;
    public static int _4303;
    public static final String _4304_MSG = "Initializing the GTID {0}.";
    public static final Level _4304_LEVEL = Level.FINEST;
    public static int _4304;
    public static final String _4305_MSG = "Initializing the GTID with the value {0}.";
    public static final Level _4305_LEVEL = Level.FINEST;
    public static int _4305;
    public static final String _4306_MSG = "Information about the root coordinator's transaction manager is {0}.";
    public static final Level _4306_LEVEL = Level.FINEST;
    public static int _4306;

    /**
     * The numbering skips 4307 and then jumps from 4308 to 4315, another gap a new suffix must not
     * be assumed to fill.
     */
    public static final String _4308_MSG = "The transaction associated with this GTID was initialized by the current transaction manager {0}.";
    public static final Level _4308_LEVEL = Level.FINEST;
    public static int _4308;
    public static final String _4315_MSG = "The current GTID's byte value is {0}.";
    public static final Level _4315_LEVEL = Level.FINEST;
    public static int _4315;
    
    /**
     * From here to 4329, every entry that has a level uses FINE. That includes failure conditions
     * such as 4317, 4320 and 4322, so these stay out of a log filtered at INFO.
     */
    public static final String _4316_MSG = "invalidate GTID {0}."; 
    public static final Level _4316_LEVEL = Level.FINE;
    public static int _4316;
    
    public static final String _4317_MSG = "the gtid [{0}] is invalid, no coordinator"; 
    public static final Level _4317_LEVEL = Level.FINE;
    public static int _4317;
    
    public static final String _4318_MSG = "commit called for xid [{0}] with onePhaseCommit.";
    public static final Level _4318_LEVEL = Level.FINE;
    public static int _4318;
    
    public static final String _4319_MSG = "commit called for xid [{0}]."; 
    public static final Level _4319_LEVEL = Level.FINE;
    public static int _4319;
    
    public static final String _4320_MSG = "failed to get a coordinator. current thread has not transaction"; 
    public static final Level _4320_LEVEL = Level.FINE;
    public static int _4320;
    
    /**
     * The xid is {0} and the flag is {1}, the same order that 4326 uses for start.
     */
    public static final String _4321_MSG = "end called for the xid : [{0}], and flag [{1}].";
    public static final Level _4321_LEVEL = Level.FINE;
    public static int _4321;
    
    public static final String _4322_MSG = "cannot forget a prepared transaction";
    public static final Level _4322_LEVEL = Level.FINE;
    public static int _4322;
    
    public static final String _4323_MSG = "start is not called for this xid : [{0}]."; 
    public static final Level _4323_LEVEL = Level.FINE;
    public static int _4323;
    
    public static final String _4324_MSG = "prepare called for the xid : [{0}]."; 
    public static final Level _4324_LEVEL = Level.FINE;
    public static int _4324;
    
    public static final String _4325_MSG = "rollback called for the xid : [{0}]."; 
    public static final Level _4325_LEVEL = Level.FINE;
    public static int _4325;
    
    public static final String _4326_MSG = "start called for the xid : [{0}], and flag [{1}]."; 
    public static final Level _4326_LEVEL = Level.FINE;
    public static int _4326;
    
    /**
     * 4327 and 4328 declare only a text constant, with neither a Level nor an id field. The
     * three-field pattern followed by every other entry does not apply to them.
     */
    public static final String _4327_MSG = "this transaction is not associated with a coordinator."; 
    
    public static final String _4328_MSG = "There is no active transaction."; 

    /**
     * {0} names the sub-coordinator; unlike the 4003 group, this template has no transaction
     * argument.
     */
    public static final String _4329_MSG = "The sub-coordinator [{0}] don't receive registration ACK message in registration timeout.";
    public static final Level _4329_LEVEL = Level.FINE;
    public static int _4329;
    
    
	/**
	 * The template ends with a bare {2} after its sentence, so a third argument is appended after
	 * "XID {1}." and the caller must always supply three values.
	 */
	public static final String _4401_MSG = "Creating the LocalResource {0} that has the XID {1}. {2}";
	public static final Level _4401_LEVEL = Level.FINEST;
	public static int _4401;

	public static final String _4402_MSG = "Changing the resource that is represented by the LocalResource to {0}.";
	public static final Level _4402_LEVEL = Level.FINEST;
	public static int _4402;

	public static final String _4403_MSG = "Returning the resource {0}.";
	public static final Level _4403_LEVEL = Level.FINEST;
	public static int _4403;

	public static final String _4404_MSG = "Closing the resource {0}.";
	public static final Level _4404_LEVEL = Level.FINEST;
	public static int _4404;

	public static final String _4405_MSG = "Preparing the LocalResource {0} that has the XID {1}.";
	public static final Level _4405_LEVEL = Level.FINEST;
	public static int _4405;

	/**
	 * 4406 takes no arguments. It reports a skipped preparation, so it pairs with 4405 instead of
	 * a success or failure entry.
	 */
	public static final String _4406_MSG = "Because the LocalResource is a LocalXAResource, the preparation process was skipped.";
	public static final Level _4406_LEVEL = Level.FINEST;
	public static int _4406;

	/**
	 * Prepare errors (4407, 4408), rollback errors (4417, 4418) and one-phase commit errors (4421,
	 * 4422) all use INFO. Two-phase commit errors (4413, 4414) use SEVERE. At a WARNING threshold,
	 * only the two-phase commit failures among these appear.
	 */
	public static final String _4407_MSG = "An XA exception with the error code {0} occurred while preparing the resource {1} that has the XID {2}.";
	public static final Level _4407_LEVEL = Level.INFO;
	public static int _4407;

	public static final String _4408_MSG = "A runtime exception occurred while preparing the resource {0} that has the XID {1}.";
	public static final Level _4408_LEVEL = Level.INFO;
	public static int _4408;

	public static final String _4409_MSG = "The resource {0} was successfully prepared.";
	public static final Level _4409_LEVEL = Level.FINEST;
	public static int _4409;

	public static final String _4410_MSG = "The resource {0} is read-only.";
	public static final Level _4410_LEVEL = Level.FINEST;
	public static int _4410;

	public static final String _4411_MSG = "Beginning to commit the resource {0} that has the XID {1}.";
	public static final Level _4411_LEVEL = Level.FINEST;
	public static int _4411;

	public static final String _4412_MSG = "The resource {0} was successfully committed.";
	public static final Level _4412_LEVEL = Level.FINEST;
	public static int _4412;

	/**
	 * Entries for XA exceptions put the error code first as {0}, then the resource as {1} and the
	 * XID as {2}. Runtime-exception entries such as 4414 drop the code, so the resource moves to
	 * {0} and the XID to {1}. Arguments must be reordered to match.
	 */
	public static final String _4413_MSG = "An XA exception that has the error code {0} occurred while committing the resource {1} that has the XID {2}.";
	public static final Level _4413_LEVEL = Level.SEVERE;
	public static int _4413;

	public static final String _4414_MSG = "A runtime exception occurred while committing the resource {0} that has the XID {1}.";
	public static final Level _4414_LEVEL = Level.SEVERE;
	public static int _4414;

	public static final String _4415_MSG = "Beginning to rolling back start the resource {0} that has the XID {1}.";
	public static final Level _4415_LEVEL = Level.FINEST;
	public static int _4415;

	public static final String _4416_MSG = "The resource {0} was successfully rolled back.";
	public static final Level _4416_LEVEL = Level.FINEST;
	public static int _4416;

	public static final String _4417_MSG = "An XA exception that has the error code {0} occurred while rolling back the resource {1} that has the XID {2}.";
	public static final Level _4417_LEVEL = Level.INFO;
	public static int _4417;

	public static final String _4418_MSG = "A runtime exception occurred while rolling back the resource {0} that has the XID {1}.";
	public static final Level _4418_LEVEL = Level.INFO;
	public static int _4418;

	public static final String _4419_MSG = "Starting a one-phase commit of the resource {0} that has the XID {1}.";
	public static final Level _4419_LEVEL = Level.FINEST;
	public static int _4419;

	/**
	 * 4420 repeats the text of 4412 exactly, and only the id field separates the two entries.
	 */
	public static final String _4420_MSG = "The resource {0} was successfully committed.";
	public static final Level _4420_LEVEL = Level.FINEST;
	public static int _4420;

	public static final String _4421_MSG = "An XA exception with the error code {0} occurred while committing the resource {1} that has the XID {2}.";
	public static final Level _4421_LEVEL = Level.INFO;
	public static int _4421;

	public static final String _4422_MSG = "A runtime exception occurred while committing the resource {0} that has the XID {1}.";
	public static final Level _4422_LEVEL = Level.INFO;
	public static int _4422;

	/**
	 * As in 4001, the indexes are reversed. {1} is the resource and {0} its type, so passing
	 * (type, resource) reads "...end the resource resource because it has the type type."
	 */
	public static final String _4423_MSG = "***** Warning: Unable to forcibly end the resource {1} because it has the {0} type (not JeusXAResource).";
	public static final Level _4423_LEVEL = Level.FINER;
	public static int _4423;

	/**
	 * This is the only SEVERE entry in the 4400 range outside the two-phase commit failures. It
	 * receives whatever prepare returned as {0}.
	 */
	public static final String _4424_MSG = "Received an unknown return value for prepare: {0}.";
	public static final Level _4424_LEVEL = Level.SEVERE;
	public static int _4424;

	public static final String _4701_MSG = "Creating a PropagationContext with a value of {0}.";
	public static final Level _4701_LEVEL = Level.FINEST;
	public static int _4701;

	/**
	 * 4702 takes the global transaction ID as {0} and a millisecond timeout as {1}, the same units
	 * as 4203. 4701 instead takes a single value.
	 */
	public static final String _4702_MSG = "Creating a PropagationContext with the global transaction ID {0} and an active timeout value of {1} milliseconds.";
	public static final Level _4702_LEVEL = Level.FINEST;
	public static int _4702;

	/**
	 * Entries 4801 to 4811 are all FINEST and describe setting and returning stored recovery data,
	 * so none of them is visible at FINER or above.
	 */
	public static final String _4801_MSG = "Initializing recovery information.";
	public static final Level _4801_LEVEL = Level.FINEST;
	public static int _4801;

	public static final String _4802_MSG = "Set the start time to {0}.";
	public static final Level _4802_LEVEL = Level.FINEST;
	public static int _4802;

	public static final String _4803_MSG = "Returning the start time {0}.";
	public static final Level _4803_LEVEL = Level.FINEST;
	public static int _4803;

	/**
	 * {0} is placed before "in-doubt transaction", so the caller supplies whatever value the
	 * sentence should name there.
	 */
	public static final String _4804_MSG = "The {0} in-doubt transaction was stored for recovery.";
	public static final Level _4804_LEVEL = Level.FINEST;
	public static int _4804;

	public static final String _4805_MSG = "Returning in-doubt transactions that were stored for recovery.";
	public static final Level _4805_LEVEL = Level.FINEST;
	public static int _4805;

	public static final String _4806_MSG = "Adding the data source reference \n{0}.";
	public static final Level _4806_LEVEL = Level.FINEST;
	public static int _4806;

	public static final String _4807_MSG = "Returning stored data source references.";
	public static final Level _4807_LEVEL = Level.FINEST;
	public static int _4807;

	public static final String _4808_MSG = "The remaining file {0} was added for recovery.";
	public static final Level _4808_LEVEL = Level.FINEST;
	public static int _4808;

	public static final String _4809_MSG = "Returning stored files for recovery.";
	public static final Level _4809_LEVEL = Level.FINEST;
	public static int _4809;

	public static final String _4810_MSG = "Setting the data source log file {0} for recovery.";
	public static final Level _4810_LEVEL = Level.FINEST;
	public static int _4810;

	public static final String _4811_MSG = "Returning the stored data source log file {0} for recovery.";
	public static final Level _4811_LEVEL = Level.FINEST;
	public static int _4811;

	/**
	 * {0} is the export name and {1} the XAResourceFactory, written in the text as name=value
	 * pairs instead of prose.
	 */
	public static final String _4901_MSG = "Initializing a recovery thread. exportName={0}, XAResourceFactory={1}";
	public static final Level _4901_LEVEL = Level.FINE;
	public static int _4901;

	/**
	 * This entry and 4904 log at FINE, while the recovery rollback and commit failures that follow
	 * use SEVERE.
	 */
	public static final String _4903_MSG = "The request was ignored because a recovery thread that is already being processed exists in the current TM.";
	public static final Level _4903_LEVEL = Level.FINE;
	public static int _4903;

	public static final String _4904_MSG = "An exception occurred during the resync process.";
	public static final Level _4904_LEVEL = Level.FINE;
	public static int _4904;

	public static final String _4905_MSG = "An exception occurred while processing recovery rollback for the transaction that has the XID {0}.";
	public static final Level _4905_LEVEL = Level.SEVERE;
	public static int _4905;

	/**
	 * 4905 and 4906 both take the XID as their only argument and differ only in naming rollback or
	 * commit.
	 */
	public static final String _4906_MSG = " An exception occurred while processing recovery commit for the transaction that has the XID {0}.";
	public static final Level _4906_LEVEL = Level.SEVERE;
	public static int _4906;

	// Assigns the message ids declared above
	static {
		// This runs once, when the class is initialized. Static initializers execute in textual
		// order, so every field above is already set. The method receives the Class object itself,
		// not a list of ids.
		ErrorMsgManager.init(JeusMessage_TM2.class);
	}
}
