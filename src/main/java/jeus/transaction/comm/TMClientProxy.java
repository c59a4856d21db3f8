/*
 * Serves commit, rollback and XA prepare/commit requests from a remote TM against the local root
 * coordinator. Each method replies with a one-byte outcome over the link named by socketID. All
 * methods are static and keep no state. Each catches Throwable, so a failure is only logged, and
 * if it happens before the reply, the requester gets no response.
 */
package jeus.transaction.comm;

import static jeus.util.message.JeusMessage_TM0.*;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.xa.XAException;

import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.Terminator;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;

final class TMClientProxy {

	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * Reply codes are traced as follows. A missing coordinator gives 1. On commit, success gives
	 * 0, RollbackException gives 1 and HeuristicMixedException gives 4. On rollback, the code is
	 * whatever byte Terminator.rollback returns.
	 */
	public static void remoteCommit(long ltid, boolean isCommit, TMInfo socketID) {
        if (logger.isLoggable(_1401_LEVEL)) {
            logger.logp(_1401_LEVEL, "TMClientProxy", "remoteCommit", _1401,
                    new Object[] { socketID,
                    ((isCommit) ? "commit" : "rollback"), String.valueOf(ltid) });
		}

		// based on the commit decision in ltid, commit or rollback the local transaction context of ltid.

		try {
            RootCoordinator coord = TMServer.getRootCoordinator(ltid);
			byte response;
			if (coord == null) {
                if (logger.isLoggable(_1402_LEVEL)) {
                    logger.logp(_1402_LEVEL, "TMClientProxy", "remoteCommit",
                            _1402);
                }
				response = 1;
			} else {
				if (isCommit) {
					try {
                        Terminator.commit(coord);
                        response = 0;
					} catch (RollbackException e) {
						response = 1;
					} catch (HeuristicMixedException e) {
						response = 4;
					}
				} else {
					response = Terminator.rollback(coord);
				}
			}

            TMServer.getLink(socketID).remoteCommitResponse(ltid, response);
		} catch (TMException tms) {
            if (logger.isLoggable(_1403_LEVEL)) {
                logger.logp(_1403_LEVEL, "TMClientProxy", "remoteCommit",
                        _1403, socketID, tms);
            }
		} catch (Throwable t) {
            if (logger.isLoggable(_1404_LEVEL)) {
                logger.logp(_1404_LEVEL, "TMClientProxy", "remoteCommit",
                        _1404, new Object[] {
                                ((isCommit) ? "committing" : "rolling back"),
                                String.valueOf(ltid) }, t);
            }
		}
	}

	public static void remoteXAPrepare(long ltid, TMInfo socketID) {
        if (logger.isLoggable(_1405_LEVEL)) {
            logger.logp(_1405_LEVEL, "TMClientProxy", "remoteXAPrepare", _1405);
		}

		// Send prepare result
		try {
            RootCoordinator coord = TMServer.getRootCoordinator(ltid);
			byte response;
			if (coord == null) {
				// A missing coordinator is answered with XA_RBTIMEOUT, the standard XA code for a
				// branch rolled back because of a timeout.
				response = XAException.XA_RBTIMEOUT;
			} else {
                response = Terminator.prepareForXA(coord);
			}

            // The prepare result travels through the same remoteCommitResponse call that carries
            // commit replies.
            TMServer.getLink(socketID).remoteCommitResponse(ltid, response);
		} catch (Throwable t) {
            if (logger.isLoggable(_1406_LEVEL)) {
                logger.logp(_1406_LEVEL, "TMClientProxy", "remoteXAPrepare",
                        _1406, t);
            }
		}
	}

	public static void remoteXACommit(long ltid, boolean isCommit, TMInfo socketID) {
        if (logger.isLoggable(_1407_LEVEL)) {
            logger.logp(_1407_LEVEL, "TMClientProxy", "remoteXACommit", _1407);
        }

		try {

            RootCoordinator coord = TMServer.getRootCoordinator(ltid);
			byte response;
			if (coord == null) {
				// Uses the same code 1 that remoteCommit sends for a missing coordinator.
				response = 1;
			} else {
				if (isCommit) {
                    response = Terminator.commitForXA(coord);
				} else {
					response = Terminator.rollback(coord);
				}
			}

            TMServer.getLink(socketID).remoteCommitResponse(ltid, response);
		} catch (Throwable t) {
            if (logger.isLoggable(_1408_LEVEL)) {
                logger.logp(_1408_LEVEL, "TMClientProxy", "remoteXACommit",
                        _1408, t);
            }
		}
	}

}
