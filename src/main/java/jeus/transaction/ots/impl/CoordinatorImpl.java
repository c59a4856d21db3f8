/*
 * Exposes one JTA transaction, held by a RootCoordinator, as a CORBA CosTransactions Coordinator
 * servant. The transaction's otid comes from the propagation context of an imported OTS Xid when
 * there is one, and otherwise is built from the GTID. Its string form names the transaction, and
 * its tid bytes become the POA object id when object() first activates the servant. Status
 * queries, resource and synchronization registration and rollback marking are forwarded to the
 * RootCoordinator and its Transaction, and JTA outcomes are turned into CORBA exceptions. Recovery
 * coordinators created for registered resources are kept until destroy() deactivates the servant
 * and tears them down.
 */
package jeus.transaction.ots.impl;

import static jeus.util.message.JeusMessage_OTS0.*;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.Configuration;
import jeus.transaction.ots.GlobalTID;
import jeus.transaction.ots.jta.JTAResource;
import jeus.transaction.ots.jta.JTASynchronization;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.CoordinatorHelper;
import org.omg.CosTransactions.CoordinatorPOA;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.Unavailable;
import org.omg.CosTransactions.otid_t;
import org.omg.PortableServer.POA;

/**
 * Extends the POA skeleton and also implements the Coordinator interface directly, so it has to
 * supply the CORBA Object pseudo-operations. Those near the end all throw the shared NO_IMPLEMENT.
 */
public class CoordinatorImpl extends CoordinatorPOA implements org.omg.CosTransactions.Coordinator {

    private final static JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");
    /**
     * One instance is shared by every coordinator and thrown as the same object each time, so its
     * stack trace records the static initialisation rather than the call that failed.
     */
    private static NO_IMPLEMENT no_implement = new NO_IMPLEMENT("This is a locally constrained object.");

    /**
     * Process-wide counter that gives each registered resource the next value. Sequence numbers
     * therefore stay distinct across all transactions in this process until the int wraps.
     */
    private static final AtomicInteger resSequence = new AtomicInteger();

    /**
     * Recovery coordinators created by register_resource, kept until destroy() destroys each one
     * and clears the list.
     */
    private Vector<RecoveryCoordinatorImpl> recoveryCoordinatorList = new Vector<RecoveryCoordinatorImpl>();
    private GTID gtid;
    private GlobalTID globalTID;
    private RootCoordinator coord;
    /**
     * Cached CORBA reference produced by object(). It is null until the first activation and
     * becomes null again after a successful destroy().
     */
    private org.omg.CosTransactions.Coordinator thisRef;
    /**
     * Looked up by name on the first object() call and then reused, including after destroy().
     */
    private POA poa;
    /**
     * True only for instances made by the byte[] constructor. Every operation that tests it then
     * prints the current thread's stack trace to standard error.
     */
    private boolean isIncarnate;
    /**
     * Fixed at construction and never changed by setGlobalTID. The GTID constructor uses the
     * otid's hash; the byte[] constructor uses a random value from 0 to Integer.MAX_VALUE - 1.
     */
    private final int hash;

    /**
     * If the GTID carries an imported OTS context, its otid is used; otherwise one is synthesised.
     * Either way, globalTID is non-null once this constructor returns.
     */
    public CoordinatorImpl(GTID gtid, RootCoordinator coord) {
        this.gtid = gtid;
        this.coord = coord;
        this.globalTID = getGlobalTIDFromJeusGTID(gtid);
        if (globalTID == null) {
            // no external OTS context: build an otid from the JEUS GTID
            byte[] jeus_otid = new byte[gtid.getByteLength() + 1];
            gtid.toBytes(jeus_otid, 0);
            globalTID = new GlobalTID(new otid_t(0x2608, 1, jeus_otid));
        }
        hash = globalTID.hashCode();
    }

    /**
     * Returns a GlobalTID only when the GTID's external Xid is an OTSXid whose propagation context
     * carries a current otid. A null gtid, an absent or non-OTS Xid, or any missing piece of the
     * context yields null.
     */
    public static GlobalTID getGlobalTIDFromJeusGTID(GTID gtid) {
        if (gtid == null) {
            return null;
        }

        Xid xid = gtid.getExternalXid();
        if (xid != null && xid instanceof OTSXid) {
            return getGlobalTIDFromOTSXid((OTSXid) xid);
        } else {
            return null;
        }
    }

    private static GlobalTID getGlobalTIDFromOTSXid(OTSXid xid) {
        if (xid == null) {
            return null;
        }
        PropagationContext ctx = xid.getPropagationContext();
        // Each link of ctx.current.otid is checked, so a partial context gives null rather than a
        // NullPointerException.
        if(ctx == null || ctx.current == null || ctx.current.otid == null) {
            return null;
        }
        return new GlobalTID(ctx.current.otid);
    }

    /**
     * Builds an instance that has only a random hash; gtid, coord and globalTID stay null. Until
     * setGlobalTID supplies an otid, get_transaction_name and is_same_transaction throw
     * INVALID_TRANSACTION.
     */
    public CoordinatorImpl(byte[] oid) {
        hash = (int) (Math.random() * Integer.MAX_VALUE);
        if (logger.isLoggable(_1415_LEVEL)) {
            logger.log(_1415_LEVEL, _1415, hash);
        }
        this.isIncarnate = true;
        // Prints the creating thread's stack trace, as the isIncarnate checks in later operations
        // also do.
        Thread.dumpStack();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.omg.CosTransactions.CoordinatorOperations#get_status()
     */
    public org.omg.CosTransactions.Status get_status() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1416_LEVEL)) {
            logger.log(_1416_LEVEL, _1416);
        }
        // Reads the live status from the RootCoordinator on every call; nothing is cached in this
        // object.
        return getTxStatus(coord.getStatus());
    }

    /**
     * Translates a javax.transaction.Status code to the CosTransactions Status of the same
     * meaning, e.g. STATUS_PREPARED gives StatusPrepared. Any unlisted int falls to StatusUnknown,
     * so the result is never null.
     */
    public static org.omg.CosTransactions.Status getTxStatus(int status) {
        switch (status) {
        case Status.STATUS_ACTIVE:
            return org.omg.CosTransactions.Status.StatusActive;
        case Status.STATUS_MARKED_ROLLBACK:
            return org.omg.CosTransactions.Status.StatusMarkedRollback;
        case Status.STATUS_PREPARED:
            return org.omg.CosTransactions.Status.StatusPrepared;
        case Status.STATUS_COMMITTED:
            return org.omg.CosTransactions.Status.StatusCommitted;
        case Status.STATUS_ROLLEDBACK:
            return org.omg.CosTransactions.Status.StatusRolledBack;
        case Status.STATUS_UNKNOWN:
            return org.omg.CosTransactions.Status.StatusUnknown;
        case Status.STATUS_NO_TRANSACTION:
            return org.omg.CosTransactions.Status.StatusNoTransaction;
        case Status.STATUS_PREPARING:
            return org.omg.CosTransactions.Status.StatusPreparing;
        case Status.STATUS_COMMITTING:
            return org.omg.CosTransactions.Status.StatusCommitting;
        case Status.STATUS_ROLLING_BACK:
            return org.omg.CosTransactions.Status.StatusRollingBack;
        default:
            return org.omg.CosTransactions.Status.StatusUnknown;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.omg.CosTransactions.CoordinatorOperations#get_parent_status()
     */
    public org.omg.CosTransactions.Status get_parent_status() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1417_LEVEL)) {
            logger.log(_1417_LEVEL, _1417);
        }
        // Subtransactions are refused (see create_subtransaction), so the parent status reported
        // is this transaction's own.
        return get_status();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.omg.CosTransactions.CoordinatorOperations#get_top_level_status()
     */
    public org.omg.CosTransactions.Status get_top_level_status() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1418_LEVEL)) {
            logger.log(_1418_LEVEL, _1418);
        }
        // The top-level status is likewise this transaction's own status.
        return get_status();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.omg.CosTransactions.CoordinatorOperations#is_same_transaction(org
     * .omg.CosTransactions.Coordinator)
     */
    public boolean is_same_transaction(Coordinator tc) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1419_LEVEL)) {
            logger.log(_1419_LEVEL, _1419);
        }
        // Two coordinators are the same transaction when their names, i.e. GlobalTID.toString(),
        // are equal. tc is asked for its name through its own interface.
        if (globalTID != null) {
            String name = globalTID.toString();
            return name.equals(tc.get_transaction_name());
        } else {
            throw new org.omg.CORBA.INVALID_TRANSACTION("gtid is null", 0,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.omg.CosTransactions.CoordinatorOperations#is_related_transaction(
     * org.omg.CosTransactions.Coordinator)
     */
    public boolean is_related_transaction(Coordinator tc) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1420_LEVEL)) {
            logger.log(_1420_LEVEL, _1420);
        }
        // Passes this coordinator's CORBA reference, which activates the servant on first use.
        // When tc is a CoordinatorImpl the check reduces to is_same_transaction, so related means
        // the same transaction.
        return tc.is_descendant_transaction(this.object());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.omg.CosTransactions.CoordinatorOperations#is_ancestor_transaction(org
     * .omg.CosTransactions.Coordinator)
     */
    public boolean is_ancestor_transaction(Coordinator tc) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1421_LEVEL)) {
            logger.log(_1421_LEVEL, _1421);
        }
        // Uses the same delegation as is_related_transaction, asking tc whether this transaction
        // descends from it.
        return tc.is_descendant_transaction(this.object());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.omg.CosTransactions.CoordinatorOperations#is_descendant_transaction
     * (org.omg.CosTransactions.Coordinator)
     */
    public boolean is_descendant_transaction(Coordinator tc) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1422_LEVEL)) {
            logger.log(_1422_LEVEL, _1422);
        }
        // Every transaction here is top level, so being a descendant reduces to being the same
        // transaction.
        return is_same_transaction(tc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.omg.CosTransactions.CoordinatorOperations#is_top_level_transaction()
     */
    public boolean is_top_level_transaction() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1423_LEVEL)) {
            logger.log(_1423_LEVEL, _1423);
        }

        // Always true, because create_subtransaction never creates a nested transaction.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.omg.CosTransactions.CoordinatorOperations#hash_transaction()
     */
    public int hash_transaction() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1424_LEVEL)) {
            logger.log(_1424_LEVEL, _1424);
        }
        // Returns the fixed hash, the same value that hash_top_level_tran and hashCode give.
        return hash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.omg.CosTransactions.CoordinatorOperations#hash_top_level_tran()
     */
    public int hash_top_level_tran() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1425_LEVEL)) {
            logger.log(_1425_LEVEL, _1425);
        }
        return hash;
    }

    /**
     * Enlists a CosTransactions Resource in the underlying JTA transaction through a JTAResource
     * adapter, then returns a new RecoveryCoordinator reference for it.
     */
    public org.omg.CosTransactions.RecoveryCoordinator register_resource(org.omg.CosTransactions.Resource r) throws org.omg.CosTransactions.Inactive, org.omg.CORBA.TRANSACTION_ROLLEDBACK {
        try {
            if (isIncarnate) {
                Thread.dumpStack();
            }
            if (logger.isLoggable(_1402_LEVEL)) {
                logger.log(_1402_LEVEL, _1402, r);
            }
            // MARKED_ROLLBACK must be tested before the ACTIVE test. A marked transaction is also
            // not active, so testing ACTIVE first would report Inactive instead of
            // TRANSACTION_ROLLEDBACK.
            int state = coord.getStatus();
            if (state == Status.STATUS_MARKED_ROLLBACK)
                throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK(0, CompletionStatus.COMPLETED_NO);

            if (state != Status.STATUS_ACTIVE)
                throw new org.omg.CosTransactions.Inactive();

            Transaction currentTx = coord.getTransaction();
            // If enlistment throws, no recovery coordinator is created and the exception goes to
            // the catch below.
            currentTx.enlistResource(new JTAResource(r));

            // Keyed by the GTID plus the next global sequence number; the third resource
            // registered in the process, counting from 0, gets 2.
            RecoveryCoordinatorImpl recoveryCoordImpl = new RecoveryCoordinatorImpl(gtid, resSequence.getAndIncrement());
            // Added to the list before object() activates it, so destroy() still reaches it if
            // activation throws.
            recoveryCoordinatorList.add(recoveryCoordImpl);
            return recoveryCoordImpl.object();
        } catch (Throwable t) {
            if (logger.isLoggable(_1401_LEVEL)) {
                logger.log(_1401_LEVEL, _1401, r, t);
            }
            // Each failure is logged first. Inactive and CORBA system exceptions, including the
            // TRANSACTION_ROLLEDBACK thrown above, pass through unchanged. A JTA RollbackException
            // becomes TRANSACTION_ROLLEDBACK, and anything else becomes INTERNAL with
            // COMPLETED_NO.
            if (t instanceof org.omg.CosTransactions.Inactive)
                throw (org.omg.CosTransactions.Inactive) t;
            if (t instanceof org.omg.CORBA.SystemException)
                throw (org.omg.CORBA.SystemException) t;
            if (t instanceof RollbackException)
                throw new TRANSACTION_ROLLEDBACK(t.getMessage(), 0, CompletionStatus.COMPLETED_NO);
            throw new INTERNAL(t.getMessage(), 0, CompletionStatus.COMPLETED_NO);
        }
    }

    public void register_synchronization(org.omg.CosTransactions.Synchronization sync) throws org.omg.CORBA.SystemException,
            org.omg.CosTransactions.Inactive, org.omg.CosTransactions.SynchronizationUnavailable {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1403_LEVEL)) {
            logger.log(_1403_LEVEL, _1403, sync);
        }
        int state = coord.getStatus();

        // Unlike register_resource, a transaction marked for rollback is reported here as
        // Inactive, because this one test rejects every non-ACTIVE state.
        if (state != Status.STATUS_ACTIVE)
            throw new org.omg.CosTransactions.Inactive();

        // Called outside the try, so anything getTransaction throws propagates untranslated. Only
        // the two JTA exceptions from registerSynchronization are mapped.
        Transaction currentTx = coord.getTransaction();
        try {
            currentTx.registerSynchronization(new JTASynchronization(sync));
        } catch (RollbackException e) {
            throw new TRANSACTION_ROLLEDBACK(e.getMessage(), 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        } catch (javax.transaction.SystemException e) {
            throw new INTERNAL(e.getMessage(), 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    public void register_subtran_aware(org.omg.CosTransactions.SubtransactionAwareResource r) throws org.omg.CosTransactions.Inactive,
            org.omg.CosTransactions.NotSubtransaction {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1426_LEVEL)) {
            logger.log(_1426_LEVEL, _1426);
        }
        // Always throws NotSubtransaction, since this coordinator is top level (see
        // is_top_level_transaction).
        throw new org.omg.CosTransactions.NotSubtransaction();
    }

    public void rollback_only() throws org.omg.CosTransactions.Inactive {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1427_LEVEL)) {
            logger.log(_1427_LEVEL, _1427);
        }
        try {
            // Any failure, checked or unchecked, is reported as Inactive carrying the original
            // message.
            coord.setRollbackOnly();
        } catch (Throwable t) {
            throw new org.omg.CosTransactions.Inactive(t.getMessage());
        }
    }

    public String get_transaction_name() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1428_LEVEL)) {
            logger.log(_1428_LEVEL, _1428);
        }
        // The name is null only for byte[]-constructed instances before setGlobalTID has set an
        // otid; such calls get INVALID_TRANSACTION.
        if (globalTID != null) {
            return globalTID.toString();
        } else {
            throw new org.omg.CORBA.INVALID_TRANSACTION("gtid is null", 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    public org.omg.CosTransactions.Control create_subtransaction() throws org.omg.CosTransactions.SubtransactionsUnavailable,
            org.omg.CosTransactions.Inactive {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1429_LEVEL)) {
            logger.log(_1429_LEVEL, _1429);
        }
        // Nested transactions are never created; callers always get SubtransactionsUnavailable.
        throw new org.omg.CosTransactions.SubtransactionsUnavailable();
    }

    /**
     * Returns the propagation context the transaction was imported with. While the transaction is
     * active, an external Xid that is not an OTSXid, including a null one, still yields
     * Unavailable.
     */
    public PropagationContext get_txcontext() throws org.omg.CosTransactions.Unavailable {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1430_LEVEL)) {
            logger.log(_1430_LEVEL, _1430);
        }
        int state = coord.getStatus();
        if (state != Status.STATUS_ACTIVE) {
            throw new Unavailable();
        }
        long timeLeft = coord.getRemainingTimeout();

        // A deadline already reached, with zero or negative time left, is reported as rolled back
        // instead of being propagated.
        if (timeLeft <= 0) {
            throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK(0, CompletionStatus.COMPLETED_NO);
        }
        Xid xid = coord.getExternalXid();
        if (xid instanceof OTSXid)
            return ((OTSXid) xid).getPropagationContext();
        throw new org.omg.CosTransactions.Unavailable();
    }

    /**
     * Lazily activates this servant and caches its reference. Being synchronized, concurrent first
     * calls activate it only once.
     */
    public final synchronized org.omg.CosTransactions.Coordinator object() {
        if (thisRef == null) {
            if (poa == null)
                poa = Configuration.getPOA("OTSCoordinatorPOA");
            try {
                // the POA assigns user ids (ResourceImpl's ids are OTIDs): the otid's tid is this coordinator's id
                poa.activate_object_with_id(globalTID.getRealTID().tid, this);
                thisRef = org.omg.CosTransactions.CoordinatorHelper.narrow(poa.servant_to_reference(this));
            } catch (Exception exc) {
                if (logger.isLoggable(_1209_LEVEL)) {
                    logger.log(_1209_LEVEL, _1209, exc);
                }
                throw new INTERNAL("A JTS create_coordinator_object error occurred.");
            }
        }
        return thisRef;
    }

    /**
     * Deactivates the servant only if object() ever produced a reference, then destroys every
     * recovery coordinator and empties the list. If deactivation fails, it is logged, thisRef is
     * kept, and the recovery coordinators are still destroyed.
     */
    public final synchronized void destroy() {
        if (poa != null && thisRef != null)
            try {
                poa.deactivate_object(poa.reference_to_id(thisRef));
                // Cleared only after deactivation succeeds, so a later object() call activates the
                // servant again.
                thisRef = null;
            } catch (Exception exc) {
                if (logger.isLoggable(_1210_LEVEL)) {
                    logger.log(_1210_LEVEL, _1210);
                }
            }
        for (int i = 0; i < recoveryCoordinatorList.size(); i++) {
            RecoveryCoordinatorImpl recoveryCoordinator = recoveryCoordinatorList.get(i);
            recoveryCoordinator.destroy();
        }
        recoveryCoordinatorList.clear();
    }

    public int hashCode() {
        return hash;
    }

    /**
     * Coordinators are equal when their otids match. other may be a local CoordinatorImpl or any
     * CORBA object reference.
     */
    public boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }

        otid_t otherTID = null;
        // This class is itself an org.omg.CORBA.Object, so this branch must come first. Otherwise
        // a local coordinator would be compared through get_txcontext, which throws once its
        // transaction is not active.
        if (other instanceof CoordinatorImpl) {
            CoordinatorImpl otherCoord = (CoordinatorImpl) other;
            if (otherCoord.globalTID != null) {
                otherTID = otherCoord.globalTID.getRealTID();
            }
        } else if (other instanceof org.omg.CORBA.Object) {
            try {
                // If the reference is not a Coordinator, narrow throws BAD_PARAM, which leaves
                // otherTID null and the result false. A Coordinator without an available context
                // makes equals throw INVALID_TRANSACTION.
                org.omg.CosTransactions.Coordinator coord = CoordinatorHelper.narrow((org.omg.CORBA.Object) other);
                PropagationContext pc = coord.get_txcontext();
                otherTID = pc.current.otid;
            } catch (org.omg.CORBA.BAD_PARAM ex2) {
            } catch (Unavailable ex2) {
                throw new INVALID_TRANSACTION(0, CompletionStatus.COMPLETED_NO);
            }
        }

        // A missing otid on either side means not equal, so two coordinators that both lack one
        // differ unless they are the same object.
        return otherTID != null && globalTID != null && globalTID.equals(otherTID);
    }

    public org.omg.CORBA.Object _duplicate() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1431_LEVEL)) {
            logger.log(_1431_LEVEL, _1431);
        }
        // Logs, then throws the shared NO_IMPLEMENT; _release and the other pseudo-operations
        // below behave the same way.
        throw no_implement;
    }

    public void _release() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1432_LEVEL)) {
            logger.log(_1432_LEVEL, _1432);
        }
        throw no_implement;
    }

    public boolean _is_a(String repository_id) {
        // _is_a, _non_existent and _get_interface_def throw immediately, without the stack dump or
        // logging that the other pseudo-operations perform.
        throw no_implement;
    }

    public boolean _is_equivalent(org.omg.CORBA.Object that) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1433_LEVEL)) {
            logger.log(_1433_LEVEL, _1433);
        }
        throw no_implement;
    }

    public boolean _non_existent() {
        throw no_implement;
    }

    public int _hash(int maximum) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1434_LEVEL)) {
            logger.log(_1434_LEVEL, _1434);
        }
        throw no_implement;
    }

    public org.omg.CORBA.Request _request(String operation) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1435_LEVEL)) {
            logger.log(_1435_LEVEL, _1435);
        }
        throw no_implement;
    }

    public org.omg.CORBA.Request _create_request(org.omg.CORBA.Context ctx, String operation, org.omg.CORBA.NVList arg_list, org.omg.CORBA.NamedValue result) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1436_LEVEL)) {
            logger.log(_1436_LEVEL, _1436);
        }
        throw no_implement;
    }

    public org.omg.CORBA.Request _create_request(org.omg.CORBA.Context ctx, String operation, org.omg.CORBA.NVList arg_list, org.omg.CORBA.NamedValue result, org.omg.CORBA.ExceptionList exceptions, org.omg.CORBA.ContextList contexts) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1437_LEVEL)) {
            logger.log(_1437_LEVEL, _1437);
        }
        throw no_implement;
    }

    public org.omg.CORBA.Object _get_interface_def() {
        throw no_implement;
    }

    public org.omg.CORBA.Policy _get_policy(int policy_type) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1438_LEVEL)) {
            logger.log(_1438_LEVEL, _1438);
        }
        throw no_implement;
    }

    public org.omg.CORBA.DomainManager[] _get_domain_managers() {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1439_LEVEL)) {
            logger.log(_1439_LEVEL, _1439);
        }
        throw no_implement;
    }

    public org.omg.CORBA.Object _set_policy_override(org.omg.CORBA.Policy[] policies, org.omg.CORBA.SetOverrideType set_add) {
        if (isIncarnate) {
            Thread.dumpStack();
        }
        if (logger.isLoggable(_1440_LEVEL)) {
            logger.log(_1440_LEVEL, _1440);
        }
        throw no_implement;
    }

    /**
     * Sets the otid only while none is set, and only from an OTSXid; any other Xid type is
     * ignored. If the context lacks an otid, globalTID stays null and a later call can try again.
     * The hash keeps its construction-time value.
     */
    public synchronized void setGlobalTID(Xid xid) {
        if (globalTID == null && xid instanceof OTSXid) {
            globalTID = getGlobalTIDFromOTSXid((OTSXid) xid);

            if (logger.isLoggable(_1441_LEVEL)) {
                logger.log(_1441_LEVEL, _1441, globalTID, xid, hash);
            }
        }
    }

}
