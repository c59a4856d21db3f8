/*
 * Routes messages from subordinate transaction managers to the local root coordinator, which is
 * looked up by local transaction id through TMServer. Registration keeps one CoordinatorResource
 * per sub TM in a static map shared by all instances. The first time a sub TM is seen, it also
 * exports an XA resource reference for it. replayCompletion instead starts a recovery thread from
 * a freshly built reference. When no root coordinator exists for an ltid, most handlers log and
 * drop the message. The two prepare handlers tell the sub coordinator to roll back, and
 * registration still acknowledges with false when an acknowledgement is requested.
 */
package jeus.transaction.comm;

import static jeus.util.message.JeusMessage_TM0.*;
import static jeus.util.message.JeusMessage_TM1.*;
import static jeus.util.message.JeusMessage_TM2.*;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Reference;

import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.transaction.Coordinator;
import jeus.transaction.RecoveryThread;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.logging.CoordinatorXAResourceFactory;
import jeus.transaction.root.CoordinatorResource;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;

/**
 *
 * This class is designed to handle Sub Coordinator Proxy functions of Transaction Manager
 *
 */
public final class SubCoordinatorProxy {

	/**
	 * Every log call below is guarded by isLoggable, so message arguments such as GTID strings are
	 * only built when the level is enabled.
	 */
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
	/**
	 * Owning link manager. It supplies the local TMInfo, GTID text for logs and links to remote
	 * TMs.
	 */
	private final TMLinkManager manager;
    /**
     * Holds one resource per sub TM. Because the field is static, it is shared by every proxy
     * instance. Access is guarded by synchronizing on the map itself, and entries are only ever
     * added in this class.
     */
    private static final Map<TMInfo, CoordinatorResource> coordinatorResourceMap = new HashMap<>();

    /**
     * Constructor for the Sub Coordinator Proxy
     * @param manager  the link manager
     */
	public SubCoordinatorProxy(TMLinkManager manager) {
		if (logger.isLoggable(_2901_LEVEL)) {
			logger.logp(_2901_LEVEL, "SubCoordinatorProxy", "<init>", _2901);
        }
		this.manager = manager;
	}

    /**
     * Registers Sub Coordinator Proxy Resource
     * @param ltid local transaction identifier
     * @param subTmServer Sub Transaction Manager Information
     * @param needAck Value to determine whether to use sendRegAck
     * @param fix2 flag passed to a newly created CoordinatorResource
     */
	public void registerResource(
            long ltid,
            TMInfo subTmServer,
            boolean needAck,
            boolean fix2) {
        if (logger.isLoggable(_2902_LEVEL)) {
            logger.logp(_2902_LEVEL, "SubCoordinatorProxy", "registerResource",
                    _2902, new Object[] {subTmServer, manager.getGTID(ltid) });
        }

        // The resource is fetched or created before the coordinator lookup, so an acknowledgement
        // can still go out through it when no root coordinator exists.
        CoordinatorResource resource = getCoordinatorResource(subTmServer, fix2);

        RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		// With no root coordinator for this ltid, the registration is refused and, if needAck is
		// set, acknowledged with false.
		if (coord == null) {
            if (logger.isLoggable(_2903_LEVEL)) {
                logger.logp(_2903_LEVEL, "SubCoordinatorProxy",
                        "registerResource", _2903, manager.getGTID(ltid));
            }

            if(needAck) sendRegAck(resource, ltid, false);;

			return;
		}
        if (logger.isLoggable(_4001_LEVEL)) {
            logger.logp(_4001_LEVEL, "CoordinatorResource", "<init>", _4001,
                    new Object[]{ subTmServer, manager.getGTID(ltid) });
        }
        // The root coordinator decides whether the sub coordinator joins. Its boolean answer
        // becomes the acknowledgement value sent back.
        boolean result = coord.registerSubCoordinatorResource(resource, needAck);

		if(needAck) sendRegAck(resource, ltid, result);

        if (logger.isLoggable(_2904_LEVEL)) {
            logger.logp(_2904_LEVEL, "SubCoordinatorProxy", "registerResource",
                    _2904, subTmServer);
        }
	}

    /**
     * Delivers the registration result to the sub TM through the resource. Any Throwable, errors
     * included, is logged and swallowed, so the caller's handling of the message carries on.
     */
    private void sendRegAck(CoordinatorResource resource, long ltid, boolean result) {
        if (logger.isLoggable(_3609_LEVEL)) {
            logger.logp(_3609_LEVEL, "Coordinator", "registerResource", _3609,
                    new Object[]{resource, String.valueOf(ltid), String.valueOf(result)});
        }

        try {
            resource.registered(ltid, result);
		} catch (Throwable t) {
            if (logger.isLoggable(_3610_LEVEL)) {
                logger.logp(_3610_LEVEL, "Coordinator", "registerResource",
                        _3610, new Object[]{resource, String.valueOf(ltid)}, t);
            }
		}
    }

    /**
     * Returns the cached resource for subTmServer, or creates, exports and caches a new one. fix2
     * only matters on creation: a later call with a different fix2 gets the existing resource
     * unchanged. The check, creation, export and put all run under the map lock, so two concurrent
     * first registrations export only one reference. If exporting throws, nothing is cached and
     * the next call tries again.
     */
    private CoordinatorResource getCoordinatorResource(TMInfo subTmServer, boolean fix2) {
        CoordinatorResource resource;

        synchronized (coordinatorResourceMap) {
            resource = coordinatorResourceMap.get(subTmServer);

            if (resource == null) {
                TMInfo rootTmServer = manager.getMyInfo();

                resource = new CoordinatorResource(subTmServer, rootTmServer, fix2);

                Reference ref = makeCoordinatorResourceReference(subTmServer, rootTmServer);

                // The export name is built from the sub TM's string form, giving one name per
                // cached sub TM.
                String exportName = "SubCoordinatorResource-" + subTmServer;
                TMServer.registerXAResourceReference(new CoordinatorXAResourceFactory(ref),
                        exportName);

                coordinatorResourceMap.put(subTmServer, resource);
            }
        }

        return resource;
    }

    /**
     * Builds the JNDI Reference from which CoordinatorXAResourceFactory recreates the resource.
     * The sub TM info always sits at position 0. The root info is added at position 1 only when
     * rootTmServer is non-null, so a null root gives a single-address reference.
     */
    private static Reference makeCoordinatorResourceReference(
            TMInfo subTmServer,
            TMInfo rootTmServer) {
        Reference ref = new Reference("jeus.transaction.CoordinatorResource",
                "jeus.transaction.CoordinatorResourceFactory",
                null);

        ref.add(0, new SerializableRefAddr("tmInfo", subTmServer));
        if (rootTmServer != null)
            ref.add(1, new SerializableRefAddr("rootTmInfo", rootTmServer));

        return ref;
    }

    /**
     * Method for handling prepareResponse
     * Rolls back the sub coordinator when no root coordinator is found
     * @param ltid local transaction identifier
     * @param subCoord Address of Sub Coordinator
     * @param response Status of Transaction
     */
	public void prepareResponse(long ltid, TMInfo subCoord, byte response) {
        if (logger.isLoggable(_2905_LEVEL)) {
            logger.logp(_2905_LEVEL, "SubCoordinatorProxy", "prepareResponse",
                    _2905, new Object[]{subCoord, TxStatus.getState(response) });
        }
        RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		// Without a root coordinator the prepare cannot be completed, so the sub coordinator is
		// told to roll back. If that sub TM cannot be reached, the failure is only logged.
		if (coord == null) {
            if (logger.isLoggable(_2906_LEVEL)) {
                logger.logp(_2906_LEVEL, "SubCoordinatorProxy",
                        "prepareResponse", _2906, manager.getGTID(ltid));
            }
			try {
                manager.getLink(subCoord).rollback(ltid);
			} catch (Exception e) {
				if (logger.isLoggable(_3718_LEVEL)) {
					logger.logp(_3718_LEVEL, "SubCoordinatorProxy", "prepareResponse", _3718, new Object[] { subCoord, manager.getGTID(ltid) }, e);
				}
			}
			return;
		}
		coord.prepareResponse(subCoord, response);
	}

    /**
     * Method for handling beforeCompletionAndPrepareResponse
     * Rolls back the sub coordinator when no root coordinator is found
     * @param ltid local transaction identifier
     * @param subCoord Address of Sub Coordinator
     * @param response Status of Transaction
     */
    public void beforeCompletionAndPrepareResponse(long ltid, TMInfo subCoord,
            byte response) {
        if (logger.isLoggable(_2908_LEVEL)) {
            logger.logp(_2908_LEVEL, "SubCoordinatorProxy",
                    "beforeCompletionAndPrepareResponse", _2908, new Object[] {
                    subCoord, TxStatus.getState(response) });
        }
        RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		// Uses the same fallback as prepareResponse: with no root coordinator, the sub coordinator
		// is told to roll back and any link failure is logged.
		if (coord == null) {
            if (logger.isLoggable(_2906_LEVEL)) {
                logger.logp(_2906_LEVEL, "SubCoordinatorProxy",
                        "beforeCompletionAndPrepareResponse", _2906,
                        manager.getGTID(ltid));
            }
			try {
                manager.getLink(subCoord).rollback(ltid);
			} catch (Exception e) {
				if (logger.isLoggable(_3718_LEVEL)) {
					logger.logp(_3718_LEVEL, "SubCoordinatorProxy", "beforeCompletionAndPrepareResponse", _3718, new Object[] { subCoord, manager.getGTID(ltid) }, e);
				}
			}
			return;
		}
        coord.beforeCompletionAndPrepareResponse(subCoord, response);
	}

    /**
     * Method for replayCompletion
     * Starts a daemon recovery thread for the sub TM server
     * @param subTmServer Sub TM server information
     */
	public void replayCompletion(TMInfo subTmServer) {
        if (logger.isLoggable(_2907_LEVEL)) {
            logger.logp(_2907_LEVEL, "SubCoordinatorProxy", "replayCompletion",
                    _2907, subTmServer);
        }

        // A new reference is built rather than taken from the cached map, so this also works for a
        // sub TM that never registered in this process.
        Reference ref = makeCoordinatorResourceReference(subTmServer,
                manager.getMyInfo());
        RecoveryThread t = new RecoveryThread(new CoordinatorXAResourceFactory(
                ref));
		// Runs as a daemon so that an unfinished recovery does not keep the JVM alive. This call
		// returns without waiting for it.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Receives commit-response from the inferior. informs the Root Coordinator whether the inferior is complete or not.
	 *
	 * @param ltid			the local transaction id
	 * @param tmInfo	TMInfo of the inferior TM which directs the commit or rollback complete
	 * @param done		indicates whether the inferior is complete or not
	 */
    public void commitResponse(long ltid, TMInfo tmInfo, boolean done) {
        if (logger.isLoggable(_2914_LEVEL) && !done) {
            logger.logp(_2914_LEVEL, "SubCoordinatorProxy", "commitResponse",
                    _2914, done ? "done" : "fail");
        }
        RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		// Unlike the prepare handlers, a missing coordinator here only logs; nothing is sent back
		// to the inferior.
		if (coord == null) {
            if (logger.isLoggable(_2915_LEVEL)) {
                logger.logp(_2915_LEVEL, "SubCoordinatorProxy",
                        "commitResponse", _2915, manager.getGTID(ltid));
            }
			return;
		}
        coord.commitResponse(tmInfo, done);
	}

	public void onePhaseCommitResponse(long ltid, byte response) {
        if (logger.isLoggable(_2916_LEVEL)) {
            logger.logp(_2916_LEVEL, "SubCoordinatorProxy",
                    "onePhaseCommitResponse", _2916, TxStatus
                            .getState(response));
        }
        // Held as the Coordinator supertype, since only onePhaseCommitResponse is called on it.
        Coordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null) {
            if (logger.isLoggable(_2917_LEVEL)) {
                logger.logp(_2917_LEVEL, "SubCoordinatorProxy",
                        "onePhaseCommitResponse", _2917, manager.getGTID(ltid));
            }
			return;
		}
		coord.onePhaseCommitResponse(response);
	}

	public void commitLocalXAResourceResponse(long ltid, boolean commit) {
        if (logger.isLoggable(_2918_LEVEL)) {
            logger.logp(_2918_LEVEL, "SubCoordinatorProxy",
                    "commitLocalXAResourceResponse", _2918, new Object[] {
                            Boolean.valueOf(commit), manager.getGTID(ltid) });
        }
        RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null) {
            if (logger.isLoggable(_2919_LEVEL)) {
                logger.logp(_2919_LEVEL, "SubCoordinatorProxy",
                        "commitLocalXAResourceResponse", _2919,
                        manager.getGTID(ltid));
            }
			return;
		}
        coord.commitLocalXAResourceResponse(commit);
	}

	public void beforeCompletionResponse(long ltid, byte response) {
        if (logger.isLoggable(_2920_LEVEL)) {
            logger.logp(_2920_LEVEL, "SubCoordinatorProxy",
                    "beforeCompletionResponse", _2920, TxStatus
                            .getState(response));
        }
        RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null) {
            if (logger.isLoggable(_2921_LEVEL)) {
                logger.logp(_2921_LEVEL, "SubCoordinatorProxy",
                        "beforeCompletionResponse", _2921, manager
                                .getGTID(ltid));
            }
			return;
		}
        coord.beforeCompletionResponse(response);
	}

    /**
     * b is the flush outcome byte from the sub TM. It is forwarded unchanged to the root
     * coordinator.
     */
    public void flushResponse(long ltid, byte b) {
        if (logger.isLoggable(_2922_LEVEL)) {
            logger.logp(_2922_LEVEL, "SubCoordinatorProxy", "flushResponse",
                    _2922, TxStatus.getState(b));
        }
        RootCoordinator coord = TMServer.getRootCoordinator(ltid);
        if (coord == null) {
            if (logger.isLoggable(_2923_LEVEL)) {
                logger.logp(_2923_LEVEL, "SubCoordinatorProxy",
                        "flushResponse", _2923, manager.getGTID(ltid));
            }

            return;
        }

        coord.flushResponse(b);
    }

    /**
     * Flushes the root coordinator on behalf of tmServer and replies with the outcome. When no
     * coordinator exists, no reply is sent at all.
     */
    public void requestFlush(long ltid, TMInfo tmServer) {
        if (logger.isLoggable(_2924_LEVEL)) {
            logger.logp(_2924_LEVEL, "SubCoordinatorProxy", "requestFlush",
                    _2924, tmServer);
        }
        Coordinator coord = TMServer.getRootCoordinator(ltid);
        if (coord == null) {
            if (logger.isLoggable(_2925_LEVEL)) {
                logger.logp(_2925_LEVEL, "SubCoordinatorProxy",
                        "requestFlush", _2925, manager.getGTID(ltid));
            }

            return;
        }

        // The reply code stays 0 unless flush throws TMException, in which case it becomes 1. Any
        // other exception from flush propagates to the caller, and no reply is sent.
        byte response = 0;
        try {
            coord.flush();
        } catch (TMException ex) {
            response = 1;
        }

        if (logger.isLoggable(_2926_LEVEL)) {
            logger.logp(_2926_LEVEL, "SubCoordinatorProxy", "requestFlush",
                    _2926, TxStatus.getState(response));
        }

        try {
            // A failure to send the reply is only logged; the flush that already ran is left as
            // is.
            manager.getLink(tmServer).flushRequestResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2927_LEVEL)) {
                logger.logp(_2927_LEVEL, "SubCoordinatorProxy", "requestFlush",
                        _2927, tmServer, ex);
            }
        }
    }
}
