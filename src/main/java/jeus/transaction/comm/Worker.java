/*
 * Dispatches inbound transaction-coordination messages from a peer transaction manager to the
 * root-side and sub-side coordinator proxies. Byte-array requests go through acceptRequests, which
 * reads a one-byte code, a local transaction id from offset 1 and, for most codes, a flag or
 * status byte at offset 9. It then calls the matching proxy, often with a GTID built from the
 * peer's TMInfo and that id. Object requests are TxControlMessage instances whose type selects
 * replay of completion, applying a global decision to sub-Xids, or forgetting them. Those and the
 * recover code answer over the same socket stream. Each entry point records the peer's TMInfo in a
 * field first, and logs rather than rethrows any failure.
 */
package jeus.transaction.comm;

import java.io.IOException;
import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.net.SocketStream;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.client.TMClient;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.message.JeusMessage_TM1;

final class Worker {
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * Raw bytes of the request being dispatched; set by the byte-array handleRequest before
	 * acceptRequests reads it.
	 */
	private byte[] request;
	private final RootCoordinatorProxy rootProxy;
	private final SubCoordinatorProxy subProxy;

	/**
	 * Message codes, sent as the first byte of a byte request or as a TxControlMessage type; the
	 * ACK codes are replies that arrive here as requests of their own and are routed to the
	 * sub-side proxy or to static callbacks.
	 */
	static final byte REQ_REGISTER_RESOURCE = 1;
	static final byte REQ_REGISTERED_ACK = 17;
	static final byte REQ_PREPARE = 5;
	static final byte REQ_PREPARE_ACK = 6;
	static final byte REQ_REPLAY_COMPLETION = 7;
	static final byte REQ_COMMIT = 9;
	static final byte REQ_COMMIT_ACK = 10;
	static final byte REQ_ROLLBACK = 11;
	static final byte REQ_ONE_PHASE_COMMIT = 12;
	static final byte REQ_ONE_PHASE_COMMIT_ACK = 14;
	static final byte REQ_DISCONNECT = 13;
	static final byte REQ_REMOTE_COMMIT = 15;
	static final byte REQ_REMOTE_COMMIT_ACK = 16;
	static final byte REQ_COMMIT_LOCAL_XA_RESOURCE = 18;
	static final byte REQ_COMMIT_LOCAL_XA_RESOURCE_ACK = 19;
	static final byte REQ_BEFORE_COMPLETION = 20;
	static final byte REQ_BEFORE_COMPLETION_ACK = 21;
	static final byte REQ_BEFORE_COMPLETION_AND_PREPARE = 35;
	static final byte REQ_BEFORE_COMPLETION_AND_PREPARE_ACK = 36;
	static final byte REQ_FLUSH = 22;
	static final byte REQ_FLUSH_ACK = 23;
	static final byte REQ_REQUST_FLUSH = 24;
	static final byte REQ_REQUEST_FLUSH_ACK = 25;
	static final byte REQ_REMOTE_XA_PREPARE = 26;
	static final byte REQ_REMOTE_XA_COMMIT = 27;
	static final byte REQ_XA_RESOURCE_RECOVER = 28;
	
	static final byte REQ_XA_RESOURCE_COMPLETION = 29;
	static final byte REQ_XA_RESOURCE_FORGET = 30;

	/**
	 * Type of every reply TxControlMessage; all request codes are positive, so -1 cannot be
	 * mistaken for one.
	 */
	private static final byte REPLY_TYPE = -1;
	
	/**
	 * Peer identity of the current request, copied from the link; the replay-completion case
	 * replaces it with the TMInfo carried in the message.
	 */
	private TMInfo socketID;
	
	/**
	 * Maps a code to its constant name for log output only; a code with no case, e.g. 99, yields
	 * "invalid code : 99".
	 */
	private static String getState(byte code) {
		switch(code) {
		case REQ_REGISTER_RESOURCE: return "REQ_REGISTER_RESOURCE"; 
		case REQ_REGISTERED_ACK: return "REQ_REGISTERED_ACK";
		case REQ_PREPARE: return "REQ_PREPARE";
		case REQ_PREPARE_ACK: return "REQ_PREPARE_ACK";
		case REQ_REPLAY_COMPLETION: return "REQ_REPLAY_COMPLETION";
		case REQ_COMMIT: return "REQ_COMMIT";
		case REQ_COMMIT_ACK: return "REQ_COMMIT_ACK";
		case REQ_ROLLBACK: return "REQ_ROLLBACK";
		case REQ_ONE_PHASE_COMMIT: return "REQ_ONE_PHASE_COMMIT";
		case REQ_ONE_PHASE_COMMIT_ACK: return "REQ_ONE_PHASE_COMMIT_ACK";
		case REQ_REMOTE_COMMIT: return "REQ_REMOTE_COMMIT";
		case REQ_REMOTE_COMMIT_ACK: return "REQ_REMOTE_COMMIT_ACK";
		case REQ_COMMIT_LOCAL_XA_RESOURCE: return "REQ_COMMIT_LOCAL_XA_RESOURCE";
		case REQ_COMMIT_LOCAL_XA_RESOURCE_ACK: return "REQ_COMMIT_LOCAL_XA_RESOURCE_ACK";
		case REQ_BEFORE_COMPLETION: return "REQ_BEFORE_COMPLETION";
		case REQ_BEFORE_COMPLETION_ACK: return "REQ_BEFORE_COMPLETION_ACK";		
		case REQ_BEFORE_COMPLETION_AND_PREPARE: return "REQ_BEFORE_COMPLETION_AND_PREPARE";
		case REQ_BEFORE_COMPLETION_AND_PREPARE_ACK: return "REQ_BEFORE_COMPLETION_AND_PREPARE_ACK";		
		case REQ_FLUSH: return "REQ_FLUSH";
		case REQ_FLUSH_ACK: return "REQ_FLUSH_ACK";
		case REQ_REQUST_FLUSH: return "REQ_REQUST_FLUSH";
		case REQ_REQUEST_FLUSH_ACK: return "REQ_REQUEST_FLUSH_ACK";
		case REQ_REMOTE_XA_PREPARE: return "REQ_REMOTE_XA_PREPARE";
		case REQ_REMOTE_XA_COMMIT: return "REQ_REMOTE_XA_COMMIT";
		case REQ_XA_RESOURCE_RECOVER: return "REQ_XA_RESOURCE_RECOVER";
		case REQ_XA_RESOURCE_FORGET: return "REQ_XA_RESOURCE_FORGET";
		
		default: return "invalid code : "+code;
		}
	}

	public Worker(RootCoordinatorProxy rootProxy, SubCoordinatorProxy subProxy) {
		this.rootProxy = rootProxy;
		this.subProxy = subProxy;
		if(logger.isLoggable(JeusMessage_TM1._3301_LEVEL)) {
			logger.logp(JeusMessage_TM1._3301_LEVEL, "Worker", "<init>", JeusMessage_TM1._3301);
		}
	}

	public void handleRequest(TMLink link, SocketStream oppositeSocketStream, byte[] request) {
		if(logger.isLoggable(JeusMessage_TM1._3307_LEVEL)) {
			logger.logp(JeusMessage_TM1._3307_LEVEL, "Worker", "handleRequest", JeusMessage_TM1._3307, oppositeSocketStream.getSocketID());
		}
		// Both fields must be set before acceptRequests runs, since it reads them rather than
		// taking parameters.
		socketID = link.socketID;
		this.request = request;

		try {
			// accept requests
			acceptRequests(oppositeSocketStream);
		} catch (Throwable t) {
			if(logger.isLoggable(JeusMessage_TM1._3304_LEVEL)) {
				logger.logp(JeusMessage_TM1._3304_LEVEL, "Worker", "run", JeusMessage_TM1._3304, t);
			}
		}
	}
	
	/**
	 * Handles object-form control messages; a request that is not a TxControlMessage fails the
	 * cast and is only logged by the outer catch.
	 */
	public void handleRequest(TMLink link, SocketStream oppositeSocketStream, Object request) {
		if(logger.isLoggable(JeusMessage_TM1._3307_LEVEL)) {
			logger.logp(JeusMessage_TM1._3307_LEVEL, "Worker", "handleRequest", JeusMessage_TM1._3307, oppositeSocketStream.getSocketID());
		}
		socketID = link.socketID;
		
		try {
			TxControlMessage msg = (TxControlMessage) request;
			byte type = msg.getType();
			switch(type) {
			case REQ_REPLAY_COMPLETION:
				socketID = (TMInfo) msg.getData()[0];
				// The link is closed before the replay starts, and the TMInfo sent in the payload
				// rather than the link's identity is passed on.
				link.closeLink();
				subProxy.replayCompletion(socketID);
				break;
			case REQ_XA_RESOURCE_COMPLETION:
				Object[] data = msg.getData();
				Xid xid = (Xid) data[0];
				// A null flag fails the unboxing outside the inner try, so no reply is written in
				// that case.
				boolean isCommit = (Boolean) data[1];
				
				try {
					TMServer.setGlobalDecisionForSubXids(xid, isCommit);
					
					oppositeSocketStream.writeReply(new Integer(XAResource.XA_OK));
				} catch (TMException te) {
					// the decision failed (TMException is an IOException): answer XAER_RMFAIL, or the root waits for ever
					if(logger.isLoggable(JeusMessage_TM1._3313_LEVEL)) {
						logger.logp(JeusMessage_TM1._3313_LEVEL, "Worker", "run", JeusMessage_TM1._3313, te);
					}
					oppositeSocketStream.writeReply(new Integer(XAException.XAER_RMFAIL));
				} catch (IOException ie) {
					if(logger.isLoggable(JeusMessage_TM0._2841_LEVEL)) {
						logger.logp(JeusMessage_TM0._2841_LEVEL, "Worker", "handleRequest", JeusMessage_TM0._2841, socketID, ie);
					}
				} catch(Throwable t) {
					if(logger.isLoggable(JeusMessage_TM1._3313_LEVEL)) {
						logger.logp(JeusMessage_TM1._3313_LEVEL, "Worker", "run", JeusMessage_TM1._3313, t);
					}
					oppositeSocketStream.writeReply(new Integer(XAException.XAER_RMFAIL));
				}
				break;
			case REQ_XA_RESOURCE_FORGET:
				Object[] data2 = msg.getData();

				Xid xid2 = (Xid) data2[0];
				
				// A null payload means the forget succeeded; otherwise the payload is a
				// one-element array holding the Throwable, which the peer can rethrow.
				TxControlMessage replyMsg = new TxControlMessage(REPLY_TYPE);
				
				try {
					try {
						TMServer.forgetIncompleteTxForSubXids(xid2);
						
						replyMsg.setData(null);
						
					} catch(Throwable t) {
						t.printStackTrace();
						
						replyMsg.setData(new Object[] {t});
					}
				} finally {
					// The finally makes a reply go out whichever branch ran, so the caller always
					// gets an answer unless the write itself fails.
					try {
						oppositeSocketStream.writeReply(replyMsg);
					} catch (IOException ie) {
						if(logger.isLoggable(JeusMessage_TM0._2841_LEVEL)) {
							logger.logp(JeusMessage_TM0._2841_LEVEL, "Worker", "handleRequest", JeusMessage_TM0._2841, socketID, ie);
						}
					}
				}				
				break;
			// Unknown types get no reply.
			default:
				if(logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "unknown tx control message type : "+type);
				}
			}
		} catch (Throwable t) {
			if(logger.isLoggable(JeusMessage_TM1._3304_LEVEL)) {
				logger.logp(JeusMessage_TM1._3304_LEVEL, "Worker", "run", JeusMessage_TM1._3304, t);
			}
		}
	}

	/**
	 * Message layout: byte 0 is the code, the bytes from offset 1 hold the local transaction id,
	 * and offset 9 holds a per-code flag or status byte.
	 */
	private void acceptRequests(SocketStream oppositeSocketStream) {
		if(logger.isLoggable(JeusMessage_TM1._3309_LEVEL)) {
			logger.logp(JeusMessage_TM1._3309_LEVEL, "Worker", "acceptRequests", JeusMessage_TM1._3309, new Object[] { getState(request[0]),socketID });
		}
		// A one-byte request keeps id 0; codes that read offset 9 then throw an index error, which
		// handleRequest catches and logs.
		long ltid = 0;
		if (request.length > 1) {
			ltid = ByteUtil.convertToLong(request, 1);
		}

		switch (request[0]) {
		case REQ_REGISTER_RESOURCE :
			// The second flag is true only when an eleventh byte exists and its low bit is set: a
			// 10-byte request gives false, and byte 10 equal to 0x03 gives true.
			subProxy.registerResource(ltid, socketID, request[9] != 0, request.length > 10 && isFix2(request[10]));
			break;
				
		case REQ_PREPARE :
			// Root-side requests rebuild the global id from the peer identity and the local id,
			// while the matching ACKs below pass only the local id to the sub-side proxy.
			rootProxy.prepare(new GTID(socketID, ltid), socketID, ltid);
			break;
		case REQ_PREPARE_ACK :
			subProxy.prepareResponse(ltid, socketID, request[9]);
			break;
			
		case REQ_COMMIT :
			rootProxy.commit(new GTID(socketID, ltid), socketID, ltid);
			break;
		case REQ_COMMIT_ACK :
			subProxy.commitResponse(ltid, socketID, request[9] != 0);
			break;
		case REQ_ROLLBACK :
			RootCoordinatorProxy.rollback(new GTID(socketID, ltid));
			break;
			
		case REQ_ONE_PHASE_COMMIT :
			rootProxy.onePhaseCommit(new GTID(socketID, ltid), socketID, ltid);
			break;
		case REQ_ONE_PHASE_COMMIT_ACK :
			subProxy.onePhaseCommitResponse(ltid, request[9]);
			break;
			
		case REQ_REMOTE_COMMIT :
			// Here a zero byte at offset 9 means true, the reverse of the register and commit-ack
			// cases, which test for nonzero.
			TMClientProxy.remoteCommit(ltid, request[9] == 0, socketID);
			break;
		case REQ_REMOTE_COMMIT_ACK :
			TMClient.remoteCommitResponse(new GTID(socketID, ltid), request[9]);
			break;
		case REQ_REGISTERED_ACK :
			// Only the exact value 1 counts as registered; 2 would count as not registered.
			RootCoordinatorProxy.registered(new GTID(socketID, ltid), request[9] == 1);
			break;
		case REQ_COMMIT_LOCAL_XA_RESOURCE :
			rootProxy.commitLocalXAResource(new GTID(socketID, ltid), socketID, ltid);
			break;
		case REQ_COMMIT_LOCAL_XA_RESOURCE_ACK :
			// Zero maps to true, as in the remote commit case.
			subProxy.commitLocalXAResourceResponse(ltid, (request[9] == 0) ? true : false);
			break;
		case REQ_BEFORE_COMPLETION :
			rootProxy.beforeCompletion(new GTID(socketID, ltid), socketID, ltid);
			break;
		case REQ_BEFORE_COMPLETION_ACK :
			subProxy.beforeCompletionResponse(ltid, request[9]);
			break;
		case REQ_FLUSH :
			rootProxy.flush(new GTID(socketID, ltid), socketID, ltid);
			break;
		case REQ_FLUSH_ACK :
			subProxy.flushResponse(ltid, request[9]);
			break;
		case REQ_REQUST_FLUSH :
			subProxy.requestFlush(ltid, socketID);
			break;
		case REQ_REQUEST_FLUSH_ACK :
			RootCoordinatorProxy.requestFlushResponse(new GTID(socketID, ltid), request[9]);
			break;
		case REQ_REMOTE_XA_PREPARE :
			TMClientProxy.remoteXAPrepare(ltid, socketID);
			break;
		case REQ_REMOTE_XA_COMMIT :
			TMClientProxy.remoteXACommit(ltid, request[9] == 0, socketID);
			break;
		case REQ_XA_RESOURCE_RECOVER:
			// Recovery targets the sender by default; bytes after offset 8 encode a different root
			// TMInfo, and if parsing them fails the sender is used.
			TMInfo rootTmServer = socketID;

			if(request.length > 9) {
				try {
					rootTmServer = new TMInfo(request, 9);
				} catch(Throwable t) {
					if(logger.isLoggable(JeusMessage_TM1._3314_LEVEL)) {
						logger.logp(JeusMessage_TM1._3314_LEVEL, "Worker", "acceptRequests", JeusMessage_TM1._3314, oppositeSocketStream.getSocketID(), t);
					}
				}
			}
			
			TxControlMessage msg = new TxControlMessage(REPLY_TYPE);
			
			try {
				// The reply payload is either the sub-Xid array or a one-element array holding the
				// TMException; any other exception escapes to handleRequest and no reply is sent.
				Xid[] subXids = TMServer.getSubXids(rootTmServer);
				
				msg.setData(subXids);
			} catch(TMException e) {
				e.printStackTrace();
				
				msg.setData(new Object[] {e});
			}
			
			try {
				oppositeSocketStream.writeReply(msg);
			} catch(IOException ie) {
				if(logger.isLoggable(JeusMessage_TM0._2841_LEVEL)) {
					logger.logp(JeusMessage_TM0._2841_LEVEL, "Worker", "acceptRequests", JeusMessage_TM0._2841, socketID, ie);
				}
			}
			break;
		case REQ_BEFORE_COMPLETION_AND_PREPARE :
			rootProxy.beforeCompletionAndPrepare(new GTID(socketID, ltid), socketID, ltid);
			break;
		case REQ_BEFORE_COMPLETION_AND_PREPARE_ACK :
			subProxy.beforeCompletionAndPrepareResponse(ltid, socketID, request[9]);
			break;
		// Unrecognised codes are ignored without a reply or log entry.
		default :
		}
	}
	
	/**
	 * Tests only the lowest bit: 0x02 gives false, 0x01 and 0x03 give true.
	 */
	private static boolean isFix2(byte b) {
		return ((b & (byte)0x01) != (byte)0x00);
	}
}
