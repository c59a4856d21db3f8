/*
 * Fixes the root server, the local transaction id and the link manager at construction. Each
 * request then fetches the link again from the manager for that same server. Both requests log
 * before and after the remote call and raise connector failures as TMException, so the success
 * message appears only when the call returns normally.
 */
package jeus.transaction.sub;

import jeus.net.ConnectorException;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.comm.TMLinkManager;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_TM3.*;

/**
 * Forwards calls for one transaction to the root TM server
 * through a link obtained from the <code>TMLinkManager</code>.
 */
public final class RootCoordinatorDelegate {
    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
    private final TMLinkManager manager;
    private final TMInfo tmServer;
    private final long ltid;

    public RootCoordinatorDelegate(TMInfo server, long ltid, TMLinkManager manager) {
        if (logger.isLoggable(_5001_LEVEL))
            logger.logp(_5001_LEVEL, "RootCoordinator", "<init>", _5001, new Object[]{server, manager.getGTID(ltid)});
        tmServer = server;
        this.ltid = ltid;
        this.manager = manager;
    }

    /**
     * Registers this transaction's resource at the root TM server.
     */
    public void registerResource() throws TMException {
        if (logger.isLoggable(_5004_LEVEL))
            logger.logp(_5004_LEVEL, "RootCoordinator", "registerResource", _5004, tmServer.getGTID(ltid));
        try {
            // If the link throws, the success message below is never logged, and the caller sees a
            // TMException built from the ConnectorException.
            manager.getLink(tmServer).registerResource(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_5005_LEVEL))
            logger.logp(_5005_LEVEL, "RootCoordinator", "registerResource", _5005);

    }

    public TMInfo getTMInfo() {
        if (logger.isLoggable(_5006_LEVEL))
            logger.logp(_5006_LEVEL, "RootCoordinator", "getTMInfo", _5006, tmServer);
        return tmServer;
    }

    public void requestFlush() throws TMException {
        if (logger.isLoggable(_5007_LEVEL))
            logger.logp(_5007_LEVEL, "RootCoordinator", "requestFlush", _5007, tmServer.getGTID(ltid));
        try {
            // Uses the same pattern as registerResource: the link is fetched fresh for this call,
            // and connector failures are rethrown as TMException before the completion message is
            // logged.
            manager.getLink(tmServer).requestFlush(ltid);
        } catch (ConnectorException ce) {
            throw new TMException(ce);
        }
        if (logger.isLoggable(_5008_LEVEL))
            logger.logp(_5008_LEVEL, "RootCoordinator", "requestFlush", _5008);
    }

    public String toString() {
        return tmServer.toString();
    }
}
