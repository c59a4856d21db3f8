/*
 * Defines a catalog of transaction-manager log messages as static fields. Each message is a group
 * of three members that share one number suffix: an int code field, a java.util.logging Level and
 * a text constant. The numbers fall into bands by topic. 6001–6030 cover the thread-bound
 * transaction manager, 6101–6123 the user transaction, and 6201–6219 the XA resource wrapper. 6307
 * stands alone, 6400–6406 cover profile listeners, 6501–6522 the @Transactional interceptor, and
 * 7500–7511 timeout, configuration and context errors. Once every level field is assigned, the
 * static block at the end hands the class object to ErrorMsgManager.init.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Declared final, so no subclass can add or hide codes, and every member declared here is static.
 */
public final class JeusMessage_TM4 extends JeusMessage {
    /**
     * The module tag is a compile-time constant, so classes that read it get the value inlined at
     * their own compile time. Changing it means recompiling them.
     */
    public static final String moduleName = "TM";



    /**
     * The code slot for message 6001 is neither final nor initialized, so it holds 0 until
     * something assigns it, and nothing in this class writes it. Its suffix ties it to _6001_LEVEL
     * and _6001_MSG. Every message below keeps this three-field pattern, so a new message needs
     * all three fields with one shared number.
     */
    public static int _6001;
    /**
     * In java.util.logging's order, FINER sits below FINE and above FINEST. That makes these
     * step-by-step traces far quieter than the INFO, WARNING and SEVERE entries further down.
     */
    public static final Level _6001_LEVEL = Level.FINER;
    /**
     * The _MSG fields are String constants, so the JVM sets them before any static code runs and
     * compilers inline them into referencing classes. Editing a text therefore means recompiling
     * those classes too.
     */
    public static final String _6001_MSG = "Initializing the transaction manager.";

    public static int _6002;
    public static final Level _6002_LEVEL = Level.FINER;
    public static final String _6002_MSG = "Attempting to start a new transaction.";

    public static int _6003;
    public static final Level _6003_LEVEL = Level.FINER;
    public static final String _6003_MSG = "A new transaction has been started.";

    /**
     * 6004 to 6007 form one commit trace: the attempt at FINER, then one of three outcomes, which
     * are committed, rolled back or heuristic.
     */
    public static int _6004;
    public static final Level _6004_LEVEL = Level.FINER;
    public static final String _6004_MSG = "Attempting to commit the transaction that is associated with the current thread.";

    public static int _6005;
    public static final Level _6005_LEVEL = Level.FINER;
    public static final String _6005_MSG = "The transaction was successfully committed.";

    public static int _6006;
    public static final Level _6006_LEVEL = Level.FINER;
    public static final String _6006_MSG = "The transaction has been rolled back.";

    public static int _6007;
    public static final Level _6007_LEVEL = Level.FINER;
    public static final String _6007_MSG = "The result of committing the transaction is heuristic.";

    public static int _6012;
    public static final Level _6012_LEVEL = Level.FINER;
    public static final String _6012_MSG = "Attempting to return the transaction that is associated with the current thread.";

    public static int _6013;
    public static final Level _6013_LEVEL = Level.SEVERE;
    /**
     * {0} is positional and takes the thread. This exact text recurs under 6018, 6111, 6115 and
     * 6119, at INFO, INFO, INFO and FINER, against SEVERE here. Only the number tells these
     * reports apart, and changing one entry's level leaves the others as they are.
     */
    public static final String _6013_MSG = "The coordinator that is associated with the thread {0} has been destroyed due to a timeout.";

    /**
     * The condition is reported at FINER here; 6024 gives the same condition at INFO and adds that
     * an exception follows.
     */
    public static int _6014;
    public static final Level _6014_LEVEL = Level.FINER;
    public static final String _6014_MSG = "The thread {0} is not associated with any transaction.";

    public static int _6015;
    public static final Level _6015_LEVEL = Level.FINER;
    public static final String _6015_MSG = "Returning the transaction that is associated with the current thread.";

    public static int _6016;
    public static final Level _6016_LEVEL = Level.FINER;
    public static final String _6016_MSG = "Attempting to resume the transaction {0} with the current thread.";

    public static int _6017;
    public static final Level _6017_LEVEL = Level.INFO;
    /**
     * Resuming onto a thread that already has a transaction is reported at INFO, louder than the
     * FINER resume trace in 6016.
     */
    public static final String _6017_MSG = "The thread {0} is already associated with a transaction.";

    public static int _6018;
    public static final Level _6018_LEVEL = Level.INFO;
    public static final String _6018_MSG = "The coordinator that is associated with the thread {0} has been destroyed due to a timeout.";

    public static int _6019;
    public static final Level _6019_LEVEL = Level.FINER;
    public static final String _6019_MSG = "The transaction has been resumed for the current transaction.";

    public static int _6020;
    public static final Level _6020_LEVEL = Level.FINER;
    public static final String _6020_MSG = "Attempting to roll back the transaction that is associated with the current thread.";

    public static int _6021;
    public static final Level _6021_LEVEL = Level.FINER;
    public static final String _6021_MSG = "The transaction has been successfully rolled back.";

    public static int _6022;
    public static final Level _6022_LEVEL = Level.FINER;
    public static final String _6022_MSG = "Attempting to mark the transaction that is associated with the current thread as rollback only.";

    public static int _6023;
    public static final Level _6023_LEVEL = Level.INFO;
    /**
     * This is 6013's wording plus a note that an exception follows. Like 6024 it sits at INFO,
     * between the SEVERE of 6013 and the FINER of 6014.
     */
    public static final String _6023_MSG = "The coordinator that is associated with the thread {0} has been destroyed due to a timeout. An exception will be thrown.";

    public static int _6024;
    public static final Level _6024_LEVEL = Level.INFO;
    public static final String _6024_MSG = "The thread {0} is not associated with any transaction. An exception will be thrown.";

    public static int _6025;
    public static final Level _6025_LEVEL = Level.FINER;
    /**
     * {0} is the requested timeout, counted in seconds as the text says. For example, an argument
     * of 30 reads "30 seconds".
     */
    public static final String _6025_MSG = "Attempting to set the timeout to {0} seconds for the transaction that is associated with the current thread.";

    public static int _6026;
    public static final Level _6026_LEVEL = Level.SEVERE;
    /**
     * The rejected timeout is reported at SEVERE here, while its user-transaction twin 6123
     * carries identical text at INFO.
     */
    public static final String _6026_MSG = "The transaction timeout value is not valid: {0} seconds.";

    public static int _6028;
    public static final Level _6028_LEVEL = Level.FINER;
    public static final String _6028_MSG = "Attempting to suspend the transaction that is associated with the current thread.";

    public static int _6029;
    public static final Level _6029_LEVEL = Level.SEVERE;
    /**
     * The single slot {0} takes the thread. 6014 covers the same missing association without the
     * failure wording and at FINER.
     */
    public static final String _6029_MSG = "Suspending the transaction failed because the current thread {0} is not associated with any transaction.";

    public static int _6030;
    public static final Level _6030_LEVEL = Level.FINER;
    public static final String _6030_MSG = "The current transaction is suspended.";

    /**
     * 6101–6123 mirror many 6001–6030 texts for the user transaction. For example, 6106 and 6109
     * repeat 6006's text and 6107 repeats 6007's, each under its own number.
     */
    public static int _6101;
    public static final Level _6101_LEVEL = Level.FINER;
    public static final String _6101_MSG = "Initializing the user transaction instance.";

    public static int _6102;
    public static final Level _6102_LEVEL = Level.FINER;
    public static final String _6102_MSG = "Attempting to start the transaction that is represented by the user transaction.";

    public static int _6103;
    public static final Level _6103_LEVEL = Level.FINER;
    public static final String _6103_MSG = "The transaction has been started.";

    public static int _6104;
    public static final Level _6104_LEVEL = Level.FINER;
    public static final String _6104_MSG = "Attempting to commit the transaction that is represented by the user transaction.";

    public static int _6105;
    public static final Level _6105_LEVEL = Level.FINER;
    public static final String _6105_MSG = "The transaction has been committed.";

    public static int _6106;
    public static final Level _6106_LEVEL = Level.FINER;
    public static final String _6106_MSG = "The transaction has been rolled back.";

    public static int _6107;
    public static final Level _6107_LEVEL = Level.FINER;
    public static final String _6107_MSG = "The result of committing the transaction is heuristic.";

    public static int _6108;
    public static final Level _6108_LEVEL = Level.FINER;
    public static final String _6108_MSG = "Attempting to roll back the transaction that is represented by the user transaction.";

    public static int _6109;
    public static final Level _6109_LEVEL = Level.FINER;
    public static final String _6109_MSG = "The transaction has been rolled back.";

    public static int _6110;
    public static final Level _6110_LEVEL = Level.FINER;
    public static final String _6110_MSG = "Attempting to mark the transaction that is represented by this user transaction as rollback only.";

    /**
     * 6111/6112 and 6115/6116 are identical pairs of texts at INFO. One pair follows the
     * rollback-only request (6110) and the other the rollback-only check (6114), so the number
     * shows which step hit the condition.
     */
    public static int _6111;
    public static final Level _6111_LEVEL = Level.INFO;
    public static final String _6111_MSG = "The coordinator that is associated with the thread {0} has been destroyed due to a timeout.";

    public static int _6112;
    public static final Level _6112_LEVEL = Level.INFO;
    public static final String _6112_MSG = "The thread {0} is not associated with any transaction.";

    public static int _6113;
    public static final Level _6113_LEVEL = Level.FINER;
    public static final String _6113_MSG = "The transaction is marked as rollback only.";

    public static int _6114;
    public static final Level _6114_LEVEL = Level.FINER;
    public static final String _6114_MSG = "Checking whether the transaction that is represented by this user transaction is marked as rollback only.";

    public static int _6115;
    public static final Level _6115_LEVEL = Level.INFO;
    public static final String _6115_MSG = "The coordinator that is associated with the thread {0} has been destroyed due to a timeout.";

    public static int _6116;
    public static final Level _6116_LEVEL = Level.INFO;
    public static final String _6116_MSG = "The thread {0} is not associated with any transaction.";

    public static int _6117;
    public static final Level _6117_LEVEL = Level.FINER;
    public static final String _6117_MSG = "The transaction that is represented by this user transaction is marked as rollback only.";

    public static int _6119;
    public static final Level _6119_LEVEL = Level.FINER;
    public static final String _6119_MSG = "The coordinator that is associated with the thread {0} has been destroyed due to a timeout.";

    /**
     * The same seconds slot as 6025, but for the user transaction. An invalid value then goes to
     * 6123 rather than 6026.
     */
    public static int _6122;
    public static final Level _6122_LEVEL = Level.FINER;
    public static final String _6122_MSG = "Attempting to set the timeout to {0} seconds for the user transaction.";

    public static int _6123;
    public static final Level _6123_LEVEL = Level.INFO;
    public static final String _6123_MSG = "The transaction timeout value is not valid: {0} seconds.";

    /**
     * 6201–6219 trace the XA resource wrapper, almost all at FINEST. The ended and started results
     * (6205, 6216) sit one step louder at FINE, and the caller-stack dump 6219 sits at FINER.
     */
    public static int _6201;
    public static final Level _6201_LEVEL = Level.FINEST;
    public static final String _6201_MSG = "Initializing the XA resource wrapper for the XA resource {0}.";

    public static int _6202;
    public static final Level _6202_LEVEL = Level.FINEST;
    /**
     * Takes no arguments; the text describes a forced end of the XA session when connection#close
     * was not called.
     */
    public static final String _6202_MSG = "Forcibly ending XA session used by XA resource because connection#close was not called.";

    public static int _6203;
    public static final Level _6203_LEVEL = Level.FINEST;
    public static final String _6203_MSG = "An exception occurred while ending the XA resource.";

    public static int _6204;
    public static final Level _6204_LEVEL = Level.FINEST;
    /**
     * There are two positional slots: {0} takes the session and {1} the flag. Arguments map to
     * them strictly by index.
     */
    public static final String _6204_MSG = "Attempting to end the XA session {0} with the flag {1}.";

    public static int _6205;
    public static final Level _6205_LEVEL = Level.FINE;
    public static final String _6205_MSG = "The XA session has been ended.";


    public static int _6206;
    public static final Level _6206_LEVEL = Level.FINEST;
    public static final String _6206_MSG = "Attempting to forget the XA session {0} from this XA resource.";

    public static int _6207;
    public static final Level _6207_LEVEL = Level.FINEST;
    public static final String _6207_MSG = "Attempting to get the transaction timeout for the XA resource.";

    public static int _6208;
    public static final Level _6208_LEVEL = Level.FINEST;
    /**
     * The timeout value goes into {0} in the middle of the sentence, in seconds. 6207 is the
     * matching attempt message.
     */
    public static final String _6208_MSG = "Returning the transaction timeout value of {0} seconds of the XA resource.";

    public static int _6209;
    public static final Level _6209_LEVEL = Level.FINEST;
    public static final String _6209_MSG = "Attempting to compare the current XA resource with the XA resource {0}.";

    public static int _6210;
    public static final Level _6210_LEVEL = Level.FINEST;
    /**
     * {0} sits just before the word "equal", so its argument is spliced into the sentence wording
     * itself, while {1} names the other resource. 6214 and 6217 use a leading slot in the same
     * way.
     */
    public static final String _6210_MSG = "The current XA resource is {0} equal to the XA resource {1}.";

    public static int _6211;
    public static final Level _6211_LEVEL = Level.FINEST;
    public static final String _6211_MSG = "Attempting to recover the XA resource that has the flag {0}.";

    public static int _6212;
    public static final Level _6212_LEVEL = Level.FINEST;
    /**
     * The recovered count fills {0} at the very start of the sentence.
     */
    public static final String _6212_MSG = "{0} pending XA resources have been recovered.";

    public static int _6213;
    public static final Level _6213_LEVEL = Level.FINEST;
    public static final String _6213_MSG = "Attempting to set transaction timeout to {0} seconds for the XA resource.";

    public static int _6214;
    public static final Level _6214_LEVEL = Level.FINEST;
    /**
     * {0} goes inside the phrase "is {0} set", and {1} carries the seconds from the matching 6213
     * attempt.
     */
    public static final String _6214_MSG = "The transaction timeout for the XA resource is {0} set to {1} seconds.";

    public static int _6215;
    public static final Level _6215_LEVEL = Level.FINEST;
    public static final String _6215_MSG = "Attempting to start the XA session {0} that has the flag {1} in the current XA resource.";

    public static int _6216;
    public static final Level _6216_LEVEL = Level.FINE;
    /**
     * Unlike 6215, which prints the session through a bare {0}, this text wraps its slot in
     * literal brackets, as XID[{0}].
     */
    public static final String _6216_MSG = "The XA session has been started with the XID[{0}].";


    public static int _6217;
    public static final Level _6217_LEVEL = Level.FINEST;
    public static final String _6217_MSG = "The XA resource is {0} included in the transaction.";


    public static int _6218;
    public static final Level _6218_LEVEL = Level.FINEST;
    public static final String _6218_MSG = "Returning the XID {0} of the XA resource.";

    public static int _6219;
    public static final Level _6219_LEVEL = Level.FINER;
    /**
     * The embedded \n puts the stack text passed as {0} on the lines below the heading, so the log
     * entry spans several lines.
     */
    public static final String _6219_MSG = "XAResource.start() caller stack :\n{0}";

    public static int _6307;
    public static final Level _6307_LEVEL = Level.FINE;
    /**
     * The only sub-coordinator entry here, at FINE, with the transaction in {0}.
     */
    public static final String _6307_MSG = "The current sub-coordinator that is associated with the transaction {0} only has one local XA resource.";

    public static int _6400;
    public static final Level _6400_LEVEL = Level.INFO;
    /**
     * Adding a listener is logged at INFO, while removals (6401, 6402) are logged only at FINE.
     */
    public static final String _6400_MSG = "The profile listener {0} has been added.";

    public static int _6401;
    public static final Level _6401_LEVEL = Level.FINE;
    public static final String _6401_MSG = "The profile listener {0} has been removed.";

    public static int _6402;
    public static final Level _6402_LEVEL = Level.FINE;
    public static final String _6402_MSG = "All profile listeners have been removed.";

    public static int _6403;
    public static final Level _6403_LEVEL = Level.FINEST;
    /**
     * 6403 and 6404 both take the stage as {0} and the listener as {1}, and both sit at FINEST.
     * The failure to run a listener in 6405 uses the same argument order but sits at WARNING.
     */
    public static final String _6403_MSG = "An unknown profile listener or stage was found, but it will be ignored. stage = {0}, listener = {1}";

    public static int _6404;
    public static final Level _6404_LEVEL = Level.FINEST;
    public static final String _6404_MSG = "An unknown profile stage was found, but it will be ignored. stage = {0}, listener = {1}";

    public static int _6405;
    public static final Level _6405_LEVEL = Level.WARNING;
    public static final String _6405_MSG = "Executing the profile listener failed. stage = {0}, listener = {1}";

    public static int _6406;
    public static final Level _6406_LEVEL = Level.WARNING;
    /**
     * {0} takes the data that could not be turned into transaction information; this is reported
     * at WARNING.
     */
    public static final String _6406_MSG = "Creating the transaction information failed. data = {0}";

    public static int _6501;
    public static final Level _6501_LEVEL = Level.FINE;
    /**
     * 6501–6506 trace interceptor entry for each transaction type at FINE. 6507–6522 report
     * outcomes: failures are at SEVERE, and the suspend and begin decisions (6509, 6514, 6517) are
     * at INFO.
     */
    public static final String _6501_MSG = "Proceed TransactionalInterceptor(NEVER).";

    public static int _6502;
    public static final Level _6502_LEVEL = Level.FINE;
    public static final String _6502_MSG = "Proceed TransactionalInterceptor(NOT_SUPPORTED).";

    public static int _6503;
    public static final Level _6503_LEVEL = Level.FINE;
    public static final String _6503_MSG = "Proceed TransactionalInterceptor(MANDATORY).";

    public static int _6504;
    public static final Level _6504_LEVEL = Level.FINE;
    public static final String _6504_MSG = "Proceed TransactionalInterceptor(REQUIRED).";

    public static int _6505;
    public static final Level _6505_LEVEL = Level.FINE;
    public static final String _6505_MSG = "Proceed TransactionalInterceptor(REQUIRES_NEW).";

    public static int _6506;
    public static final Level _6506_LEVEL = Level.FINE;
    public static final String _6506_MSG = "Proceed TransactionalInterceptor(SUPPORTS).";

    public static int _6507;
    public static final Level _6507_LEVEL = Level.FINE;
    /**
     * The thrown exception is reported here at FINE, while the matching description of the rule
     * break, 6508, is at SEVERE.
     */
    public static final String _6507_MSG = "InvalidTransactionException thrown from TransactionalInterceptor(NEVER).";

    public static int _6508;
    public static final Level _6508_LEVEL = Level.SEVERE;
    public static final String _6508_MSG = "Managed bean with @Transactional annotation and TxType of NEVER called inside a transaction context.";

    public static int _6509;
    public static final Level _6509_LEVEL = Level.INFO;
    /**
     * 6509–6511 cover the NOT_SUPPORTED path in step order: the suspend, then a failure to
     * suspend, then a failure to resume.
     */
    public static final String _6509_MSG = "Suspend a transaction because Managed bean with @Transactional annotation and TxType of NOT_SUPPORTED called inside a transaction context.";

    public static int _6510;
    public static final Level _6510_LEVEL = Level.SEVERE;
    public static final String _6510_MSG = "Managed bean with @Transactional annotation and TxType of NOT_SUPPORTED in transaction context failed to suspend transaction.";

    public static int _6511;
    public static final Level _6511_LEVEL = Level.SEVERE;
    public static final String _6511_MSG = "Managed bean with @Transactional annotation and TxType of NOT_SUPPORTED failed to resume transaction.";

    public static int _6512;
    public static final Level _6512_LEVEL = Level.SEVERE;
    /**
     * 6512 and 6513 pair up the same way as 6507 and 6508, but here both are SEVERE.
     */
    public static final String _6512_MSG = "TransactionRequiredException thrown from TransactionalInterceptor(MANDATORY).";

    public static int _6513;
    public static final Level _6513_LEVEL = Level.SEVERE;
    public static final String _6513_MSG = "Managed bean with @Transactional annotation and TxType of MANDATORY called outside a transaction context.";

    public static int _6514;
    public static final Level _6514_LEVEL = Level.INFO;
    /**
     * Joining literals with + still yields a compile-time constant, so the split has no run-time
     * cost. The trailing space after "context." is part of the stored text.
     */
    public static final String _6514_MSG = "Begin a transaction because Managed bean with @Transactional annotation and TxType of REQUIRED called outside "
            + "a transaction context. ";

    public static int _6515;
    public static final Level _6515_LEVEL = Level.SEVERE;
    public static final String _6515_MSG = "Managed bean with @Transactional annotation and TxType of REQUIRED failed to begin a transaction.";

    public static int _6516;
    public static final Level _6516_LEVEL = Level.SEVERE;
    public static final String _6516_MSG = "Managed bean with @Transactional annotation and TxType of REQUIRED failed to commit a transaction.";

    public static int _6517;
    public static final Level _6517_LEVEL = Level.INFO;
    /**
     * The leading space in the second literal keeps "transaction" and "because" apart once the
     * pieces are joined.
     */
    public static final String _6517_MSG = "Suspend current transaction before beginning new transaction"
            + " because Managed bean with @Transactional annotation and TxType of REQUIRES_NEW called inside a transaction context.";

    public static int _6518;
    public static final Level _6518_LEVEL = Level.SEVERE;
    /**
     * 6517–6521 cover REQUIRES_NEW in step order: suspend, a failure to suspend, a failure to
     * begin, a failure to commit and a failure to resume.
     */
    public static final String _6518_MSG = "Managed bean with @Transactional annotation and TxType of REQUIRES_NEW in transaction failed to suspend transaction.";

    public static int _6519;
    public static final Level _6519_LEVEL = Level.SEVERE;
    public static final String _6519_MSG = "Managed bean with @Transactional annotation and TxType of REQUIRES_NEW failed to begin a transaction.";

    public static int _6520;
    public static final Level _6520_LEVEL = Level.SEVERE;
    public static final String _6520_MSG = "Managed bean with @Transactional annotation and TxType of REQUIRES_NEW failed to commit a transaction.";

    public static int _6521;
    public static final Level _6521_LEVEL = Level.SEVERE;
    public static final String _6521_MSG = "Managed bean with @Transactional annotation and TxType of REQUIRES_NEW failed to resume transaction.";

    public static int _6522;
    public static final Level _6522_LEVEL = Level.SEVERE;
    /**
     * {0} takes the UserTransaction being refused.
     */
    public static final String _6522_MSG = "Current thread can't use UserTransaction({0}) due to be in container managed transaction context.";

    public static int _7500;
    public static final Level _7500_LEVEL = Level.WARNING;
    /**
     * There are three slots, in order: {0} fills gtid, {1} the timeout and {2} the time since
     * begin, with both times in milliseconds. For example, a 30000 ms timeout with 90000 ms
     * elapsed shows those two numbers in {1} and {2}.
     */
    public static final String _7500_MSG = "The transaction has already timed out, but neither rollback() nor commit() was called. " +
            "Rolling back and destroying the transaction forcibly because the elapsed time"
            + " is too long. " + "gtid = {0}, timeout = {1}ms, elapseSinceBegin = {2}ms";

    public static int _7501;
    public static final Level _7501_LEVEL = Level.CONFIG;
    /**
     * The angle brackets are literal text naming configuration elements, and the entry sits at
     * CONFIG.
     */
    public static final String _7501_MSG = "The <pooling> option will be ignored. Use <reserved-thread-num> instead.";

    public static int _7511;
    public static final Level _7511_LEVEL = Level.SEVERE;
    /**
     * Takes no arguments.
     */
    public static final String _7511_MSG = "Transaction context cannot be null";

    // Runs after the level fields above are set, so the manager sees them.
    static {
        // Passing JeusMessage_TM4.class hands over the whole static catalog at once. As a static
        // block, it runs exactly once, when the class is first initialized.
        ErrorMsgManager.init(JeusMessage_TM4.class);
    }
}
