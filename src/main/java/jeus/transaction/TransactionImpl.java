/*
 * TransactionImpl puts the JTA Transaction operations in front of a Coordinator and identifies
 * each transaction by its GTID. Most operations check that a coordinator is present and then
 * delegate to it or to Terminator. A missing coordinator raises JeusSystemException, except in
 * getStatus and the timing getters. delistResource ends an XA branch and records the resource and
 * its Xid in two parallel vectors. A later enlistResource on the same resource manager reuses that
 * Xid with TMJOIN or TMRESUME; otherwise it creates a new Xid and registers a new LocalResource.
 * The class also holds a single local XA resource slot, and a lazily created map of
 * per-transaction values keyed by TransactionLocal instances.
 */
package jeus.transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.resources.LocalResource;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusTMProperties;

import static jeus.util.message.JeusMessage_TM3.*;

/**
 * An implementation of javax.transaction.Transaction interface.
 */
public final class TransactionImpl implements Transaction {
    /**
     * Most log calls below are guarded by isLoggable, so their argument arrays are built only when
     * the level is enabled.
     */
    private final static transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    /** The <code>Coordinator</code> object internally associated with the transaction. */
    private final Coordinator coord;

    /**
     * The GTID alone defines identity: equals, hashCode, toString, getGlobalTransactionId and
     * isTimedOut all read it, and each handles a null GTID explicitly.
     */
    private final GTID gtid;

    /**
     * Index i here pairs with index i in usedXIDs. delistResource and enlistResource change both
     * vectors together while holding the lock on usedXARscs, which keeps the indexes aligned.
     */
    private final Vector usedXARscs = new Vector(5);
    /**
     * Holds XIDInfo entries: the Xid of each ended branch and whether it was suspended.
     */
    private final Vector usedXIDs = new Vector(5);

    /**
     * -2 marks the hash as not yet computed, and -1 is the cached value when gtid is null.
     */
    private int hashcode = -2;

    /**
     * Created on the first getLocalMap call, so transactions that never use TransactionLocal
     * allocate no map.
     */
    private Map<Object, Object> transactionLocalMap = null;

    /**
     * Written at most once, by setLocalXAResource; a second assignment attempt throws.
     */
    private LocalXAResourceWrapper resource = null;

    /**
     * Creates a transaction that is associated with the <code>Coordinator</code>
     * passed to the constructor.
     *
     * @param coord a coordinator object to be associated.
     */
    public TransactionImpl(Coordinator coord, GTID gtid) {
        // The timeout is read only for the log line; a null coordinator is accepted and is logged
        // with timeout 0.
        int timeout = 0;
        if (coord != null) {
            timeout = coord.getTimeoutInSeconds();
        }
        if (logger.isLoggable(_5901_LEVEL)) {
            logger.logp(_5901_LEVEL,  "TransactionImpl", "<init>", _5901,  new Object[] { gtid, String.valueOf(timeout) });
        }

        // coord may be null here. Most methods later throw JeusSystemException in that case, while
        // getStatus returns STATUS_NO_TRANSACTION.
        this.coord = coord;
        this.gtid = gtid;
    }

    /**
     * Gets a GTID object internally associated with the transaction.
     */
    public final GTID getGTID() {
        if (logger.isLoggable(_5902_LEVEL)) {
            logger.logp(_5902_LEVEL,  "TransactionImpl", "getGTID", _5902,  gtid);
        }

        return gtid;
    }

    final Coordinator getCoordinator() {
        if (logger.isLoggable(_5903_LEVEL)) {
            logger.logp(_5903_LEVEL,  "TransactionImpl", "getCoordinator", _5903,  coord);
        }

        return coord;
    }

    /**
     * The hash is computed on first use and then cached. A null GTID gives -1, so all null-GTID
     * transactions hash alike, matching equals, which treats two null GTIDs as equal.
     */
    @Override
    public final int hashCode() {
        if (hashcode == -2) {
            if (gtid == null) {
                hashcode = -1;
            } else {
                hashcode = gtid.hashCode();
            }
        }

        return hashcode;
    }

    /* @see java.lang.Object#equals( java.lang.Object )
    */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Two instances with equal GTIDs are equal even if they hold different coordinators.
        if (obj instanceof TransactionImpl) {
            if (gtid == null)
                return ((TransactionImpl) obj).gtid == null;
            else
                return gtid.equals(((TransactionImpl) obj).gtid);
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.transaction.Transaction#commit()
     */
    public final void commit()
            throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, SystemException {
        if (logger.isLoggable(_5904_LEVEL)) {
            logger.logp(_5904_LEVEL,  "TransactionImpl", "commit", _5904,  this);
        }

        if (coord == null) {
            if (logger.isLoggable(_5905_LEVEL)) {
                logger.logp(_5905_LEVEL,  "TransactionImpl", "commit", _5905);
            }
            throw new JeusSystemException(_5905);
        }

        // Only a RootCoordinator may drive commit. Any other Coordinator subtype gets a
        // SecurityException before Terminator is called.
        if (!(coord instanceof RootCoordinator)) {
            throw new SecurityException("only the transaction manager that began " + this + " can commit it");
        }

        try {
            // RollbackException and HeuristicMixedException are logged and rethrown as they are.
            // HeuristicRollbackException and SystemException pass through this method without
            // being logged here.
            Terminator.commit((RootCoordinator) coord);
        } catch (RollbackException re) {
            if (logger.isLoggable(_5907_LEVEL)) {
                logger.logp(_5907_LEVEL,  "TransactionImpl", "commit", _5907,  re);
            }
            throw re;
        } catch (HeuristicMixedException hme) {
            if (logger.isLoggable(_5908_LEVEL)) {
                logger.logp(_5908_LEVEL,  "TransactionImpl", "commit", _5908,  hme);
            }
            throw hme;
        }

        if (logger.isLoggable(_5906_LEVEL)) {
            logger.logp(_5906_LEVEL,  "TransactionImpl", "commit", _5906);
        }
    }

    /* @see javax.transaction.Transaction#delistResource( javax.transaction.xa.XAResource, int )
     */
    public final boolean delistResource(XAResource xaRsc, int flag) throws IllegalStateException, SystemException {
        if (logger.isLoggable(_5909_LEVEL)) {
            logger.logp(_5909_LEVEL,  "TransactionImpl", "delistResource", _5909,  new Object[] { xaRsc, this });
        }

        if (coord == null) {
            if (logger.isLoggable(_5910_LEVEL)) {
                logger.logp(_5910_LEVEL,  "TransactionImpl", "delistResource", _5910);
            }
            throw new JeusSystemException(_5910);
        }

        // The coordinator maps the resource object to the branch Xid it was started with.
        Xid xid = coord.getXidFromXAResource(xaRsc);

        if (xid == null) {
            /*
             * If not in the CURRENT transaction, then the <code>XAResource</code>
             * object is associated with another transaction.
             */
            if (logger.isLoggable(_5911_LEVEL)) {
                logger.logp(_5911_LEVEL,  "TransactionImpl", "delistResource", _5911,  xaRsc);
            }
            throw new JeusSystemException(_5911, xaRsc.toString());
        }

        try {
            /*
             * Calls on the same XAResource are serialized.
             */
            synchronized (xaRsc) {
                if (logger.isLoggable(_5912_LEVEL)) {
                    logger.logp(_5912_LEVEL,  "TransactionImpl", "delistResource", _5912,  xaRsc);
                }
                // The caller's flag (for example TMSUCCESS, TMFAIL or TMSUSPEND) is passed
                // straight to end(). An XAException is wrapped with its error code, and nothing is
                // recorded in that case.
                xaRsc.end(xid, flag);
            }
        } catch (XAException ex) {
            if (logger.isLoggable(_5913_LEVEL)) {
                logger.logp(_5913_LEVEL,  "TransactionImpl", "delistResource", _5913,  new Object[] { xaRsc, new Integer(ex.errorCode) }, ex);
            }
            throw new JeusSystemException(_5913, new String[] { xaRsc.toString(), String.valueOf(ex.errorCode) }, ex);
        }

        // Only TMSUSPEND marks the entry as suspended. For example, a delist with TMSUSPEND makes
        // the next matching enlist use TMRESUME, while TMSUCCESS or TMFAIL makes it use TMJOIN.
        boolean suspend = false;
        if (flag == XAResource.TMSUSPEND)
            suspend = true;

        /*
         * Remember the ended resource and its Xid so that a later
         * enlistResource() can join or resume the branch.
         */
        synchronized (usedXARscs) {
            if (logger.isLoggable(_5914_LEVEL)) {
                logger.logp(_5914_LEVEL,  "TransactionImpl", "delistResource", _5914,  new Object[] { xaRsc, xid });
            }
            // Delisting the same resource twice appends two entries. enlistResource consumes the
            // first matching one.
            usedXARscs.add(xaRsc);
            usedXIDs.add(new XIDInfo(xid, suspend));
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.transaction.Transaction#enlistResource(XAResource)
     */
    @Override
    public final boolean enlistResource(XAResource xaRsc) throws RollbackException, IllegalStateException, SystemException {
        // The method decides whether to reuse a recorded branch or start a new one, starts the
        // branch on xaRsc, and then either registers a new LocalResource or updates the existing
        // one.
        if (logger.isLoggable(_5915_LEVEL)) {
            logger.logp(_5915_LEVEL,  "TransactionImpl", "enlistResource", _5915,  new Object[] { xaRsc, this });
        }

        if (coord == null) {
            if (logger.isLoggable(_5916_LEVEL)) {
                logger.logp(_5916_LEVEL,  "TransactionImpl", "enlistResource", _5916);
            }
            throw new JeusSystemException(_5916);
        }

        /* If the status of this transaction is transactionRollbackOnly,
        * a resource may not be accepted to be enlisted with it. So throw a
        * <code>RollbackException<code>.
        */
        if (coord.isRollbackOnly()) {
            if (logger.isLoggable(_5917_LEVEL)) {
                logger.logp(_5917_LEVEL,  "TransactionImpl", "enlistResource", _5917,  coord);
            }
            // The exception type tells callers whether the rollback-only mark came from the system
            // or from the application.
            if (coord.isRollbackOnlyBySystem())
                throw new SystemRollbackException(ErrorMsgManager.getLocalizedString(_5917, coord));
            else
                throw new RollbackException(ErrorMsgManager.getLocalizedString(_5917, coord));
        }

        // The defaults describe a brand-new branch: no Xid yet, TMNOFLAGS, and no reused resource.
        Xid xid = null;
        int flag = XAResource.TMNOFLAGS;
        XAResource reusedRsc = null;

        /*
         * If a resource enlisted for the transaction before was re-
         * enlisted by this method, then it doesn't need to be registered
         * to the <code>Coordinator</code> because it was already
         * registered before.
         */
        synchronized (usedXARscs) {
            /*
             * Try to join or resume a branch of the same resource manager.
             */
            if (!JeusTMProperties.DISABLE_JOIN) {
                // The scan is linear in enlistment order, and the first recorded resource whose
                // isSameRM returns true wins. len is captured once, which is fine because the loop
                // breaks right after removing an entry.
                int len = usedXARscs.size();
                for (int i = 0; i < len; i++) {
                    if (logger.isLoggable(_5918_LEVEL)) {
                        logger.logp(_5918_LEVEL,  "TransactionImpl", "enlistResource", _5918);
                    }

                    XAResource xa = (XAResource) usedXARscs.elementAt(i);
                    try {
                        // Any Throwable from isSameRM is logged and swallowed, and the scan moves
                        // on to the next recorded resource.
                        if (xa.isSameRM(xaRsc)) {
                            XIDInfo info = (XIDInfo) usedXIDs.elementAt(i);
                            xid = info.xid;
                            if (logger.isLoggable(_5919_LEVEL)) {
                                logger.logp(_5919_LEVEL,  "TransactionImpl", "enlistResource", _5919,  new Object[] { xa, xid });
                            }

                            if (info.suspend) {
                                if (logger.isLoggable(_5920_LEVEL)) {
                                    logger.logp(_5920_LEVEL,  "TransactionImpl", "enlistResource", _5920);
                                }
                                flag = XAResource.TMRESUME;
                            } else {
                                if (logger.isLoggable(_5921_LEVEL)) {
                                    logger.logp(_5921_LEVEL,  "TransactionImpl", "enlistResource", _5921);
                                }
                                flag = XAResource.TMJOIN;
                            }
                            // The entry is consumed here; a later delist of this branch records it
                            // again.
                            usedXARscs.remove(i);
                            usedXIDs.remove(i);

                            // The old resource object is kept because the coordinator's
                            // LocalResource is looked up by it further down.
                            reusedRsc = xa;
                            break;
                        }
                    } catch (Throwable ex) {
                        if (logger.isLoggable(_5922_LEVEL)) {
                            logger.logp(_5922_LEVEL,  "TransactionImpl", "enlistResource", _5922,  ex);
                        }
                    }
                }
            }

            // No reusable branch was found, or joining is disabled. A RootCoordinator supplies its
            // external Xid to createXID, while other coordinators use the no-argument form.
            if (xid == null) {
                if (logger.isLoggable(_5923_LEVEL)) {
                    logger.logp(_5923_LEVEL,  "TransactionImpl", "enlistResource", _5923,  xaRsc);
                }

                if (coord instanceof RootCoordinator) {
                    xid = coord.createXID(((RootCoordinator) coord).getExternalXid());
                } else {
                    xid = coord.createXID();
                }
            }
        }

        // Start the branch on the XAResource
        if (logger.isLoggable(_5926_LEVEL)) {
            logger.logp(_5926_LEVEL,  "TransactionImpl", "enlistResource", _5926,  xaRsc);
        }
        try {
            // start() runs outside the usedXARscs lock. The lock on xaRsc serializes it with end()
            // calls made by delistResource on the same object.
            synchronized (xaRsc) {
                xaRsc.start(xid, flag);
            }
        } catch (XAException ex) {
            // The error code is rendered through XidToString for the message. This log call has no
            // isLoggable guard, so the failure is always handed to the logger.
            String[] params = new String[] { xaRsc.toString(), XidToString.getXAErrorCode(ex.errorCode) };
            logger.logp(_5927_LEVEL,  "TransactionImpl", "enlistResource", _5927,  params, ex);
            throw new JeusSystemException(_5927, params, ex);
        }

        /*
         * If not a re-used XAResource, it need to be registered with
         * the Coordinator.
         */
        if (reusedRsc == null) {
            if (logger.isLoggable(_5928_LEVEL)) {
                logger.logp(_5928_LEVEL,  "TransactionImpl", "enlistResource", _5928,  xaRsc);
            }
            // A new branch is registered with the coordinator as a LocalResource carrying this
            // resource and its Xid.
            coord.registerResource(new LocalResource(xaRsc, xid, false, coord));
        } else {
            if (logger.isLoggable(_5929_LEVEL)) {
                logger.logp(_5929_LEVEL,  "TransactionImpl", "enlistResource", _5929,  xaRsc);
            }

            // For a reused branch, the coordinator's existing LocalResource is found by the old
            // object and repointed to xaRsc, so it refers to the newly enlisted handle. If start()
            // had thrown, the recorded entry would already be removed and this update would not
            // happen.
            LocalResource rsc = coord.getLocalResource(reusedRsc);
            rsc.setXAResource(xaRsc);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.transaction.Transaction#getStatus()
     */
    @Override
    public final int getStatus() {
        // Unlike the other operations, a missing coordinator is reported as a status rather than
        // an exception.
        if (coord == null) {
            /*
             * Without a Coordinator there is no transaction to report on.
             */
            return Status.STATUS_NO_TRANSACTION;
        }
        return coord.getStatus();
    }

    public boolean isAfterCompleting() {
        // Delegates directly to the coordinator without a null check.
        return coord.isAfterCompleting();
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.transaction.Transaction#registerSynchronization(Synchronization)
     */
    @Override
    public final void registerSynchronization(Synchronization sync)
            throws RollbackException, IllegalStateException, SystemException {
        if (logger.isLoggable(_5933_LEVEL)) {
            logger.logp(_5933_LEVEL,  "TransactionImpl", "registerSynchronization", _5933,  new Object[] { sync, this });
        }

        // A missing coordinator fails registration. The comment below explains the extra cleanup
        // done for JeusSynchronization instances.
        if (coord == null) {
            if (logger.isLoggable(_5934_LEVEL)) {
                logger.logp(_5934_LEVEL,  "TransactionImpl", "registerSynchronization", _5934);
            }

            /*
             * Release the transaction held by the JeusSynchronization
             * before failing.
             */
            if (sync instanceof JeusSynchronization) {
                if (logger.isLoggable(_5935_LEVEL)) {
                    logger.logp(_5935_LEVEL,  "TransactionImpl", "registerSynchronization", _5935);
                }
                ((JeusSynchronization) sync).resetTransaction();
            }

            throw new JeusSystemException(_5934);
        }

        // Ordering and invocation of synchronizations are handled by the coordinator.
        coord.registerSynchronization(sync);

        if (logger.isLoggable(_5936_LEVEL)) {
            logger.logp(_5936_LEVEL,  "TransactionImpl", "registerSynchronization", _5936,  this);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.transaction.Transaction#rollback()
     */
    public final void rollback() throws IllegalStateException, SystemException {
        if (logger.isLoggable(_5937_LEVEL)) {
            logger.logp(_5937_LEVEL,  "TransactionImpl", "rollback", _5937,  this);
        }

        if (coord == null) {
            if (logger.isLoggable(_5938_LEVEL)) {
                logger.logp(_5938_LEVEL,  "TransactionImpl", "rollback", _5938);
            }
            throw new JeusSystemException(_5938);
        }

        // Unlike commit, rollback accepts any Coordinator type, not only RootCoordinator.
        Terminator.rollback(coord);

        if (logger.isLoggable(_5939_LEVEL)) {
            logger.logp(_5939_LEVEL,  "TransactionImpl", "rollback", _5939,  this);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.transaction.Transaction#setRollbackOnly()
     */
    public final void setRollbackOnly() throws IllegalStateException, SystemException {
        if (logger.isLoggable(_5940_LEVEL)) {
            logger.logp(_5940_LEVEL,  "TransactionImpl", "setRollbackOnly", _5940,  this);
        }

        if (coord == null) {
            if (logger.isLoggable(_5941_LEVEL)) {
                logger.logp(_5941_LEVEL,  "TransactionImpl", "setRollbackOnly", _5941);
            }
            throw new JeusSystemException(_5941);
        }

        // After this, enlistResource rejects new resources once coord.isRollbackOnly() reports
        // true.
        coord.setRollbackOnly();

        if (logger.isLoggable(_5942_LEVEL)) {
            logger.logp(_5942_LEVEL,  "TransactionImpl", "setRollbackOnly", _5942,  this);
        }
    }

    /**
     * Clears all the information in this <code>Transaction</code>.
     */
    public final void clear() {
        // Dropping both vectors means the next enlistResource always starts a new branch. The
        // coordinator, the local XA resource and the local map are left untouched.
        if (logger.isLoggable(_5943_LEVEL)) {
            logger.logp(_5943_LEVEL,  "TransactionImpl", "clear", _5943);
        }
        usedXARscs.clear();
        usedXIDs.clear();
        if (logger.isLoggable(_5944_LEVEL)) {
            logger.logp(_5944_LEVEL,  "TransactionImpl", "clear", _5944);
        }
    }

    /**
     * Immutable pair of an ended branch's Xid and whether it was suspended; enlistResource uses
     * the flag to choose TMRESUME over TMJOIN.
     */
    public static final class XIDInfo {
        public final Xid xid;
        public final boolean suspend;

        public XIDInfo(Xid xid, boolean suspend) {
            this.xid = xid;
            this.suspend = suspend;
        }
    }

    /**
     * The slot can be filled once. The check runs before registration, so a second call throws
     * JeusRuntimeException without registering anything. The LocalResource is registered with a
     * null Xid.
     */
    public final void setLocalXAResource(LocalXAResourceWrapper xaRsc) {
        if (logger.isLoggable(_5945_LEVEL)) {
            logger.log(_5945_LEVEL,  _5945,  this);
        }

        if (resource != null) {
            if (logger.isLoggable(_5946_LEVEL)) {
                logger.logp(_5946_LEVEL,  "TransactionImpl", "setLocalXAResource", _5946);
            }
            throw new JeusRuntimeException(_5946);
        }

        resource = xaRsc;

        if (logger.isLoggable(_5947_LEVEL)) {
            logger.log(_5947_LEVEL,  _5947,  new Object[] { xaRsc, coord });
        }
        coord.registerResource(new LocalResource(xaRsc, null, true, coord));

        if (logger.isLoggable(_5948_LEVEL)) {
            logger.log(_5948_LEVEL,  _5948,  coord);
        }
    }

    /**
     * Returns a <code>LocalXAResource</code> object associated with this
     * transaction.
     */
    public final LocalXAResourceWrapper getLocalXAResource() {
        if (logger.isLoggable(_5949_LEVEL)) {
            logger.log(_5949_LEVEL,  _5949,  new Object[] { resource, this });
        }
        return resource;
    }

    /**
     * Registration happens before start(). If start() throws XAException, the resource stays set
     * and registered with the coordinator.
     */
    public final void enlistLocalXAResource(LocalXAResourceWrapper resource) throws XAException {
        if (logger.isLoggable(_5952_LEVEL)) {
            logger.log(_5952_LEVEL,  _5952,  new Object[] { resource, this });
        }
        setLocalXAResource(resource);
        resource.start(null, XAResource.TMNOFLAGS);
    }

    @Override
    public final String toString() {
        // The text is built from the GTID only, matching equals.
        if (gtid == null)
            return "null transaction";
        else
            return "Transaction" + gtid;
    }

    /**
     * Delegates to the coordinator without a null check and propagates TMException.
     */
    public final void flush() throws TMException {
        if (logger.isLoggable(_5954_LEVEL)) {
            logger.logp(_5954_LEVEL,  "TransactionImpl", "flush", _5954,  coord);
        }
        coord.flush();
        if (logger.isLoggable(_5955_LEVEL)) {
            logger.logp(_5955_LEVEL,  "TransactionImpl", "flush", _5955,  coord);
        }
    }

    /**
     * Keys are TransactionLocal instances, which call this through their coordinator's
     * getTransaction().
     */
    Map getLocalMap() {
        if (transactionLocalMap == null) {
            transactionLocalMap = new HashMap<Object, Object>();
        }
        return transactionLocalMap;
    }

    /**
     * The external Xid's global id takes priority. Without one, the GTID's own bytes are returned,
     * and a null GTID yields an empty array.
     */
    @Override
    public byte[] getGlobalTransactionId() {
        if (gtid != null) {
            Xid xid = gtid.getExternalXid();
            if (xid != null) return xid.getGlobalTransactionId();
            return gtid.toBytes();
        }

        return new byte[0];
    }

    @Override
    public long getElapseSinceBegin() {
        // These timing getters signal a missing coordinator with IllegalStateException rather than
        // JeusSystemException.
        if (coord != null) return coord.getElapseSinceBegin();
        throw new IllegalStateException("this transaction is not associated with a coordinator.");
    }

    @Override
    public long getRemainingTimeout() {
        if (coord != null) return coord.getRemainingTimeout();
        throw new IllegalStateException("this transaction is not associated with a coordinator.");
    }

    @Override
    public long getTimeout() {
        if (coord != null) return coord.getTimeout();
        throw new IllegalStateException("this transaction is not associated with a coordinator.");
    }

    @Override
    public boolean isTimedOut() {
        // Timeout state is read from the GTID, not the coordinator; a null GTID reports false.
        if (gtid != null) {
            return gtid.isActiveTimedOut();
        }

        return false;
    }
}
