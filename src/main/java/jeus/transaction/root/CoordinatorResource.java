/*
 * Represents one remote TM server as a participant in a transaction coordinated here, and forwards
 * each completion step for a local transaction id to the link that TMServer.getLink returns for
 * that server. The long-id methods log the step with its global id, make the remote call, and
 * rethrow any ConnectorException as a TMException. The XAResource methods serve the Xid-based
 * path: commit and rollback both go through resourceCompletion, with a boolean that selects commit
 * or rollback, and recover sends the root TM server along. prepare, start and end do no remote
 * work, and identity rests on the TM server alone.
 */
package jeus.transaction.root;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.net.ConnectorException;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_TM2.*;

public final class CoordinatorResource implements XAResource {
    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
    private final TMInfo tmServer;
    private final TMInfo rootTmServer;	//passed to the remote TM server when recovering
    /**
     * When true, beforeCompletion returns at once without logging or contacting the remote server.
     */
    private final boolean fix2;

    public CoordinatorResource(TMInfo tm, TMInfo root) {
        // Defaults fix2 to true, so resources built with this constructor skip the remote
        // beforeCompletion call.
        this(tm, root, true);
    }

    public CoordinatorResource(TMInfo tm, TMInfo root, boolean fix2) {
        tmServer = tm;
        rootTmServer = root;
        this.fix2 = fix2;
    }

    public final TMInfo getTMServer() {
        if (logger.isLoggable(_4002_LEVEL))
            logger.logp(_4002_LEVEL, "CoordinatorResource", "getTMServer", _4002, tmServer);
        return tmServer;
    }

    public final void prepare(long ltid) throws TMException {
        if (logger.isLoggable(_4003_LEVEL))
            logger.logp(_4003_LEVEL, "CoordinatorResource", "prepare", _4003, new Object[]{tmServer, getGTID(ltid)});
        // The completion log message is written only when the remote call returns normally; a
        // connector failure leaves just the start message in the log.
        try {
            TMServer.getLink(tmServer).prepare(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4004_LEVEL))
            logger.logp(_4004_LEVEL, "CoordinatorResource", "prepare", _4004);
    }

    /**
     * Forwards beforeCompletionAndPrepare to the link of this resource's TM server.
     */
    public final void beforeCompletionAndPrepare(long ltid) throws TMException {
        if (logger.isLoggable(_4019_LEVEL))
            logger.logp(_4019_LEVEL, "CoordinatorResource", "beforeCompletionAndPrepare", _4019,
                new Object[]{tmServer, getGTID(ltid)});
        try {
            TMServer.getLink(tmServer).beforeCompletionAndPrepare(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4020_LEVEL))
            logger.logp(_4020_LEVEL, "CoordinatorResource", "beforeCompletionAndPrepare", _4020);
    }

    public final void commit(long ltid) throws TMException {
        if (logger.isLoggable(_4005_LEVEL))
            logger.logp(_4005_LEVEL, "CoordinatorResource", "commit", _4005, new Object[]{tmServer, getGTID(ltid)});
        try {
            TMServer.getLink(tmServer).commit(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4006_LEVEL))
            logger.logp(_4006_LEVEL, "CoordinatorResource", "commit", _4006);
    }

    public final void rollback(long ltid) throws TMException {
        if (logger.isLoggable(_4007_LEVEL))
            logger.logp(_4007_LEVEL, "CoordinatorResource", "rollback", _4007, new Object[]{tmServer, getGTID(ltid)});
        try {
            TMServer.getLink(tmServer).rollback(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4008_LEVEL))
            logger.logp(_4008_LEVEL, "CoordinatorResource", "rollback", _4008);
    }

    public final void onePhaseCommit(long ltid) throws TMException {
        if (logger.isLoggable(_4009_LEVEL))
            logger.logp(_4009_LEVEL, "CoordinatorResource", "onePhaseCommit", _4009, new Object[]{tmServer, getGTID(ltid)});
        try {
            TMServer.getLink(tmServer).onePhaseCommit(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4010_LEVEL))
            logger.logp(_4010_LEVEL, "CoordinatorResource", "onePhaseCommit", _4010);
    }

    public final void registered(long ltid, boolean successful) throws TMException {
        if (logger.isLoggable(_4011_LEVEL))
            logger.logp(_4011_LEVEL, "CoordinatorResource", "registered", _4011, new Object[]{tmServer, getGTID(ltid)});
        try {
            // The successful flag is passed through unchanged, but the log entry above records
            // only the server and the global id, not the flag.
            TMServer.getLink(tmServer).registered(ltid, successful);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4012_LEVEL))
            logger.logp(_4012_LEVEL, "CoordinatorResource", "registered", _4012);
    }

    public final void commitLocalXAResource(long ltid) throws TMException {
        if (logger.isLoggable(_4013_LEVEL))
            logger.logp(_4013_LEVEL, "CoordinatorResource", "commitLocalXAResource", _4013, new Object[]{tmServer, getGTID(ltid)});
        try {
            TMServer.getLink(tmServer).commitLocalXAResource(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4014_LEVEL))
            logger.logp(_4014_LEVEL, "CoordinatorResource", "commitLocalXAResource", _4014);
    }

    public final void beforeCompletion(long ltid) throws TMException {
        // When fix2 is set, this returns before the link is fetched; otherwise it follows the same
        // log, call and wrap pattern as the other forwarding methods.
        if (fix2) return;
        if (logger.isLoggable(_4015_LEVEL))
            logger.logp(_4015_LEVEL, "CoordinatorResource", "beforeCompletion", _4015, new Object[]{tmServer, getGTID(ltid)});
        try {
            TMServer.getLink(tmServer).beforeCompletion(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4016_LEVEL))
            logger.logp(_4016_LEVEL, "CoordinatorResource", "beforeCompletion", _4016);
    }

    public final void flush(long ltid) throws TMException {
        if (logger.isLoggable(_4017_LEVEL))
            logger.logp(_4017_LEVEL, "CoordinatorResource", "flush", _4017, new Object[]{tmServer, getGTID(ltid)});
        try {
            TMServer.getLink(tmServer).flush(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_4018_LEVEL))
            logger.logp(_4018_LEVEL, "CoordinatorResource", "flush", _4018);
    }

    public final String toString() {
        // Delegates to the TM server, so log output that names this resource shows the server.
        return tmServer.toString();
    }


    /**
     * Requests commit completion of the given xid from this resource's TM server.
     *
     * @see javax.transaction.xa.XAResource#commit
     */
    public final void commit(Xid xid, boolean onePhase) throws javax.transaction.xa.XAException {
        try {
            // Passing true asks the server to commit. Any result other than XA_OK becomes an
            // XAException carrying that code; a returned XA_RBROLLBACK, for example, is rethrown
            // with errorCode XA_RBROLLBACK. These catches do not intercept that XAException,
            // because it is neither a TMException nor a ConnectorException.
            int cc = TMServer.getLink(tmServer).resourceCompletion(xid, true);
            if (cc != XAResource.XA_OK)
                throw new javax.transaction.xa.XAException(cc);
        } catch (TMException e) {
            // TM errors and link failures both become XAER_RMERR, so the caller cannot tell them
            // apart by error code.
            throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XAER_RMERR);
        } catch (ConnectorException e) {
            throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XAER_RMERR);
        }
    }

    public final void end(Xid xid, int flags) throws javax.transaction.xa.XAException {

    }

    public final void forget(Xid xid) throws javax.transaction.xa.XAException {
        try {
            TMServer.getLink(tmServer).forget(xid);
        } catch (ConnectorException e) {
            throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XAER_RMERR);
        }
    }

    public final int getTransactionTimeout() throws javax.transaction.xa.XAException {
        // Returns 0, and setTransactionTimeout turns down every value, so this resource holds no
        // timeout.
        return 0;
    }

    public final boolean isSameRM(XAResource xares) throws javax.transaction.xa.XAException {
        // Answers false for every argument, even for this same instance or for one that is equal
        // to it by equals.
        return false;
    }

    public final int prepare(Xid xid) throws javax.transaction.xa.XAException {
        // Returns XA_OK without contacting the remote server; in this class, the link's prepare is
        // called only from prepare(long).
        return XA_OK;
    }

    /**
     * Asks this resource's TM server for the xids to recover for the root TM server.
     *
     * @see javax.transaction.xa.XAResource#recover
     */
    public final Xid[] recover(int flag) throws javax.transaction.xa.XAException {
        try {
            // Sends rootTmServer so the remote server can answer for that root; the flag argument
            // is not forwarded.
            return TMServer.getLink(tmServer).recover(rootTmServer);
        } catch (ConnectorException e) {
            throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XAER_RMERR);
        }
    }

    public final void rollback(Xid xid) throws javax.transaction.xa.XAException {
        try {
            // Passing false asks for a rollback; a result other than XA_OK is rethrown with that
            // code, and link or TM failures become XAER_RMERR, as in commit.
            int cc = TMServer.getLink(tmServer).resourceCompletion(xid, false);
            if (cc != XAResource.XA_OK)
                throw new javax.transaction.xa.XAException(cc);
        } catch (ConnectorException e) {
            throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XAER_RMERR);
        } catch (TMException e) {
            throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XAER_RMERR);
        }
    }

    public final boolean setTransactionTimeout(int seconds) {
        return false;
    }

    public final void start(Xid xid, int flags) {
    }

    private String getGTID(long ltid) {
        // Builds the global id from TMServer.getTMInfo(), not from tmServer. When that returns
        // null, the log messages show null instead of failing.
        TMInfo rootInfo = TMServer.getTMInfo();
        if (rootInfo != null)
            return rootInfo.getGTID(ltid);

        return null;
    }

    //hashCode and equals are based on the TM server only
    public int hashCode() {
        // Stays consistent with equals, which compares only tmServer. Instances that differ only
        // in fix2 or rootTmServer therefore count as duplicates in hash-based collections.
        return tmServer.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof CoordinatorResource) {
            CoordinatorResource res = (CoordinatorResource) obj;
            // Goes through getTMServer, which also writes a log entry when its level is enabled.
            return tmServer.equals(res.getTMServer());
        }
        return false;
    }

    public boolean isFix2() {
        return fix2;
    }

}
