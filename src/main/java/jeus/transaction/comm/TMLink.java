package jeus.transaction.comm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.net.AcceptorConnectionListener;
import jeus.net.MsgSync;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketStream;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TxStatus;
import jeus.transaction.XidImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.pool.Work;
import jeus.util.properties.JeusTMProperties;

/**
 * TMLink is created during the establishment of connection between two remote TMs.
 * TMLink implements AcceptorConnectionListener. So an instance can receive a transaction control message from a remote TM.
 * A link has a socket stream and the socket id of the remote TM.
 *
 */
public final class TMLink implements AcceptorConnectionListener {
	/**
	 * Logger
	 */
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private static final byte magic[] = { (byte) 0x61, (byte) 0x24, (byte) 0x1e };
	private static final byte value0[] = { (byte) 0x0 };
	private static final byte value1[] = { (byte) 0x1 };

	/**
	 * Owning TMLinkManager
	 */
	private final TMLinkManager manager;

	/**
	 * ID of the remote transaction manager
	 */
	public TMInfo socketID;
	private SocketStream sockStream;

	public TMLink(TMLinkManager manager) {
		this.manager = manager;
		if (logger.isLoggable(JeusMessage_TM1._3001_LEVEL)) {
			logger.logp(JeusMessage_TM1._3001_LEVEL, "TMLink", "<init>", JeusMessage_TM1._3001, manager.getMyInfo());
		}
	}

	/**
	 * registerResource method request registering to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void registerResource(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3019_LEVEL)) {
			logger.logp(JeusMessage_TM1._3019_LEVEL, "TMLink", "registerResource", JeusMessage_TM1._3019,
					socketID.getGTID(ltid));
		}

		try {
			ByteBuffer buffer = sockStream.getByteBuffer(11);

			buffer.put(Worker.REQ_REGISTER_RESOURCE);
			buffer.putLong(ltid);

			if (JeusTMProperties.reliableRegistration) {
				buffer.put((byte) 0x1);
			} else {
				buffer.put((byte) 0x0);
			}

			byte flag = 0x0;
			flag |= 0x1;
			buffer.put(flag);
			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3020, socketID.getGTID(ltid), e);
		}
	}

	/**
	 * prepare request to remote Transaction Manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void prepare(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3021_LEVEL)) {
			logger.logp(JeusMessage_TM1._3021_LEVEL, "TMLink", "prepare", JeusMessage_TM1._3021,
					new Object[] { socketID, manager.getGTID(ltid) });
		}

		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);
			buffer.put(Worker.REQ_PREPARE);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3022, new String[] { socketID.toString(), manager.getGTID(ltid) }, e);
		}
	}

	/**
	 * response message when remote resource manager sends prepare request
	 *
	 * @param ltid
	 *            Local TxID
	 * @param state
	 *            Transaction status
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void prepareResponse(long ltid, byte state) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3023_LEVEL)) {
			logger.logp(JeusMessage_TM1._3023_LEVEL, "TMLink", "prepareResponse", JeusMessage_TM1._3023,
					new Object[] { TxStatus.getState(state), socketID.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_PREPARE_ACK);
			buffer.putLong(ltid);
			buffer.put(state);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3024,
					new String[] { TxStatus.getState(state), socketID.getGTID(ltid) }, e);
		}
	}

	/**
	 * BeforeCompletion and Prepare message send
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void beforeCompletionAndPrepare(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3070_LEVEL)) {
			logger.logp(JeusMessage_TM1._3070_LEVEL, "TMLink", "beforeCompletionAndPrepare", JeusMessage_TM1._3070,
					new Object[] { socketID, manager.getGTID(ltid) });
		}

		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);
			buffer.put(Worker.REQ_BEFORE_COMPLETION_AND_PREPARE);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3071, new String[] { socketID.toString(), manager.getGTID(ltid) }, e);
		}
	}

	/**
	 * BeforeCompletion and Prepare message response
	 *
	 * @param ltid
	 *            Local TxID
	 * @param state
	 *            Transaction status
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void beforeCompletionAndPrepareResponse(long ltid, byte state) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3027_LEVEL)) {
			logger.logp(JeusMessage_TM1._3027_LEVEL, "TMLink", "beforeCompletionAndPrepareResponse",
					JeusMessage_TM1._3027, new Object[] { TxStatus.getState(state), socketID.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_BEFORE_COMPLETION_AND_PREPARE_ACK);
			buffer.putLong(ltid);
			buffer.put(state);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3028,
					new String[] { TxStatus.getState(state), socketID.getGTID(ltid) }, e);
		}
	}

	/**
	 * This is used to replay completion of transactions of remote resource.
	 *
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void replayCompletion() throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3025_LEVEL)) {
			logger.logp(JeusMessage_TM1._3025_LEVEL, "TMLink", "replayCompletion", JeusMessage_TM1._3025, socketID);
		}
		try {
			TxControlMessage msg = new TxControlMessage(Worker.REQ_REPLAY_COMPLETION);
			msg.setData(new Object[] { manager.getMyInfo() });

			sockStream.write(msg);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3026, socketID.toString(), e);
		}
	}

	/**
	 * commit message send to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void commit(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3029_LEVEL)) {
			logger.logp(JeusMessage_TM1._3029_LEVEL, "TMLink", "commit", JeusMessage_TM1._3029,
					new Object[] { socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_COMMIT);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3030, new String[] { socketID.toString(), manager.getGTID(ltid) }, e);
		}
	}

	/**
	 * commit response message to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @param flag
	 *            Whether the commit has been done
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void commitResponse(long ltid, boolean flag) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3031_LEVEL)) {
			logger.logp(JeusMessage_TM1._3031_LEVEL, "TMLink", "commitResponse", JeusMessage_TM1._3031,
					new Object[] { flag ? "done" : "fail", socketID.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_COMMIT_ACK);
			buffer.putLong(ltid);
			buffer.put((byte) (flag ? 1 : 0));

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3032, new String[] { flag ? "done" : "fail", socketID.getGTID(ltid) },
					e);
		}
	}

	/**
	 * rollback message send to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void rollback(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3033_LEVEL)) {
			logger.logp(JeusMessage_TM1._3033_LEVEL, "TMLink", "rollback", JeusMessage_TM1._3033,
					new Object[] { socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_ROLLBACK);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3034, new String[] { socketID.toString(), manager.getGTID(ltid) },
					e);
		}
	}

	/**
	 * OnePhaseCommit message send to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void onePhaseCommit(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3035_LEVEL)) {
			logger.logp(JeusMessage_TM1._3035_LEVEL, "TMLink", "onePhaseCommit", JeusMessage_TM1._3035,
					new Object[] { socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_ONE_PHASE_COMMIT);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3036, new String[] { socketID.toString(), manager.getGTID(ltid) },
					e);
		}
	}

	/**
	 * OnePhaseCommit message response to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @param state
	 *            Transaction status
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void onePhaseCommitResponse(long ltid, byte state) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3037_LEVEL)) {
			logger.logp(JeusMessage_TM1._3037_LEVEL, "TMLink", "onePhaseCommitResponse", JeusMessage_TM1._3037,
					new Object[] { TxStatus.getState(state), socketID.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_ONE_PHASE_COMMIT_ACK);
			buffer.putLong(ltid);
			buffer.put(state);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3038,
					new String[] { TxStatus.getState(state), socketID.getGTID(ltid) }, e);
		}
	}

	/**
	 * forcely close socket
	 */
	public final void closeLink() {
		if (logger.isLoggable(JeusMessage_TM1._3039_LEVEL)) {
			logger.logp(JeusMessage_TM1._3039_LEVEL, "TMLink", "closeLink", JeusMessage_TM1._3039);
		}
		sockStream.destroy();
		if (logger.isLoggable(JeusMessage_TM1._3041_LEVEL)) {
			logger.logp(JeusMessage_TM1._3041_LEVEL, "TMLink", "closeLink", JeusMessage_TM1._3041);
		}
	}

	/**
	 * remote commit message send to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @param commit
	 *            Flag with commit or rollback
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void remoteCommit(long ltid, boolean commit) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3042_LEVEL)) {
			logger.logp(JeusMessage_TM1._3042_LEVEL, "TMLink", "remoteCommit", JeusMessage_TM1._3042,
					new Object[] { commit ? "commit" : "rollback", socketID.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_REMOTE_COMMIT);
			buffer.putLong(ltid);
			buffer.put((byte) (commit ? 0 : 1));

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3043,
					new String[] { commit ? "commit" : "rollback", socketID.getGTID(ltid) }, e);
		}
	}

	/**
	 * remote commit message response send to remote resource manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @param state
	 *            Transaction status
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void remoteCommitResponse(long ltid, byte state) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3044_LEVEL)) {
			logger.logp(JeusMessage_TM1._3044_LEVEL, "TMLink", "remoteCommitResponse", JeusMessage_TM1._3044,
					new Object[] { TxStatus.getState(state), manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_REMOTE_COMMIT_ACK);
			buffer.putLong(ltid);
			buffer.put(state);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3045,
					new String[] { TxStatus.getState(state), manager.getGTID(ltid) }, e);
		}
	}

	/**
	 * registration result responds with booelan to transaction manager
	 *
	 * @param ltid
	 *            Local TxID
	 * @param flag
	 *            Whether the registration was successful
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void registered(long ltid, boolean flag) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3046_LEVEL)) {
			logger.logp(JeusMessage_TM1._3046_LEVEL, "TMLink", "registered", JeusMessage_TM1._3046,
					new Object[] { socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_REGISTERED_ACK);
			buffer.putLong(ltid);

			if (flag) {
				buffer.put((byte) 1);
			} else {
				buffer.put((byte) 0);
			}

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3047, new String[] { socketID.toString(), manager.getGTID(ltid) },
					e);
		}
	}

	/**
	 * XA onephase commit request
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void commitLocalXAResource(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3048_LEVEL)) {
			logger.logp(JeusMessage_TM1._3048_LEVEL, "TMLink", "commitLocalXAResource", JeusMessage_TM1._3048,
					new Object[] { socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_COMMIT_LOCAL_XA_RESOURCE);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3049, new String[] { socketID.toString(), manager.getGTID(ltid) },
					e);
		}
	}

	/**
	 * XA OnePhase Commit response
	 *
	 * @param ltid
	 *            Local TxID
	 * @param bCommit
	 *            Flag with commit or rollback
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void commitLocalXAResourceResponse(long ltid, boolean bCommit) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3050_LEVEL)) {
			logger.logp(JeusMessage_TM1._3050_LEVEL, "TMLink", "commitLocalXAResourceResponse", JeusMessage_TM1._3050,
					new Object[] { bCommit ? "commit" : "rollback", manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_COMMIT_LOCAL_XA_RESOURCE_ACK);
			buffer.putLong(ltid);
			buffer.put((byte) (bCommit ? 0 : 1));

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3051,
					new String[] { bCommit ? "commit" : "rollback", manager.getGTID(ltid) }, e);
		}
	}

	/**
	 * beforeCompletion message request
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void beforeCompletion(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3052_LEVEL)) {
			logger.logp(JeusMessage_TM1._3052_LEVEL, "TMLink", "beforeCompletion", JeusMessage_TM1._3052,
					new Object[] { socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_BEFORE_COMPLETION);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3053, new String[] { socketID.toString(), manager.getGTID(ltid) },
					e);
		}
	}

	/**
	 * beforeCompletion message response
	 *
	 * @param ltid
	 *            Local TxID
	 * @param state
	 *            Transaction status
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void beforeCompletionResponse(long ltid, byte state) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3054_LEVEL)) {
			logger.logp(JeusMessage_TM1._3054_LEVEL, "TMLink", "beforeCompletionResponse", JeusMessage_TM1._3054,
					new Object[] { TxStatus.getState(state), manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_BEFORE_COMPLETION_ACK);
			buffer.putLong(ltid);
			buffer.put(state);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3055,
					new String[] { TxStatus.getState(state), manager.getGTID(ltid) }, e);
		}
	}

	/**
	 * flush message request
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void flush(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3057_LEVEL)) {
			logger.logp(JeusMessage_TM1._3057_LEVEL, "TMLink", "flush", JeusMessage_TM1._3057,
					new Object[] { socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_FLUSH);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3058, new String[] { socketID.toString(), manager.getGTID(ltid) },
					e);
		}
	}

	/**
	 * flush request message
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void requestFlush(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3059_LEVEL)) {
			logger.logp(JeusMessage_TM1._3059_LEVEL, "TMLink", "requestFlush", JeusMessage_TM1._3059,
					socketID.getGTID(ltid));
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_REQUST_FLUSH);
			buffer.putLong(ltid);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3060, socketID.getGTID(ltid), e);
		}
	}

	/**
	 * flush response message
	 *
	 * @param ltid
	 *            Local TxID
	 * @param state
	 *            Transaction status
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void flushResponse(long ltid, byte state) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3061_LEVEL)) {
			logger.logp(JeusMessage_TM1._3061_LEVEL, "TMLink", "flushResponse", JeusMessage_TM1._3061,
					new Object[] { TxStatus.getState(state), socketID.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_FLUSH_ACK);
			buffer.putLong(ltid);
			buffer.put(state);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3062,
					new String[] { TxStatus.getState(state), socketID.getGTID(ltid) }, e);
		}
	}

	/**
	 * flush request response message
	 *
	 * @param ltid
	 *            Local TxID
	 * @param flag
	 *            Transaction status
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void flushRequestResponse(long ltid, byte flag) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3063_LEVEL)) {
			logger.logp(JeusMessage_TM1._3063_LEVEL, "TMLink", "flushRequestResponse", JeusMessage_TM1._3063,
					new Object[] { TxStatus.getState(flag), socketID, manager.getGTID(ltid) });
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);

			buffer.put(Worker.REQ_REQUEST_FLUSH_ACK);
			buffer.putLong(ltid);
			buffer.put(flag);

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3064,
					new String[] { TxStatus.getState(flag), socketID.toString(), manager.getGTID(ltid) }, e);
		}
	}

	/**
	 * remoteXAPrepare request message
	 *
	 * @param ltid
	 *            Local TxID
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void remoteXAPrepare(long ltid) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3066_LEVEL)) {
			logger.logp(JeusMessage_TM1._3066_LEVEL, "TMLink", "remoteXAPrepare", JeusMessage_TM1._3066);
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(9);

			buffer.put(Worker.REQ_REMOTE_XA_PREPARE);
			buffer.putLong(ltid);
			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3067);
		}
	}

	/**
	 * remoteXACommit request message
	 *
	 * @param ltid
	 *            Local TxID
	 * @param commit
	 *            Flag with commit or rollback
	 * @throws TMException
	 *             When occurring exceptions during sending packets
	 */
	public final void remoteXACommit(long ltid, boolean commit) throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3068_LEVEL)) {
			logger.logp(JeusMessage_TM1._3068_LEVEL, "TMLink", "remoteXACommit", JeusMessage_TM1._3068);
		}
		try {
			ByteBuffer buffer = sockStream.getByteBuffer(10);
			buffer.put(Worker.REQ_REMOTE_XA_COMMIT);
			buffer.putLong(ltid);
			buffer.put((byte) (commit ? 0 : 1));

			sockStream.write(buffer);
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3069, e);
		}
	}

	// Client-side links run on a client work, all others on a server work
	public final void runDelegatedTask(final Runnable messageProcessor, boolean isReplyPacket, Object message) {
		if (socketID != null && !socketID.isServer()) {
			manager.getTmThreadPool().schedule(new Work() {
				public String getName() {
					return "TMLink-Client";
				}

				public void release() {
				}

				public void run() {
					messageProcessor.run();
				}
			});
		} else {
			manager.getTmThreadPool().schedule(new Work() {
				public String getName() {
					return "TMLink-Server";
				}

				public void release() {
				}

				public void run() {
					messageProcessor.run();
				}
			});
		}
	}

	public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
		return piggybackedData;
	}

	/**
	 * When connection has been established during handshake of conenction
	 *
	 * @param sockStream
	 *            Entity to manage socket
	 */
	public final void connectionConnected(SocketStream sockStream) {
		this.sockStream = sockStream;
	}

	/**
	 * After connection has been established and success message arrives
	 *
	 * @param sockStream
	 *            Entity to manage socket
	 */
	public final void connectionEstablished(SocketStream sockStream) {
		this.sockStream = sockStream;
	}

	/**
	 * Called when defining Connection has been started and network status control packet is received. Determine
	 * handshake policy
	 *
	 * @param sockStream
	 *            Entity to manage socket
	 * @param msg
	 *            Send network status control packet
	 * @param type
	 *            Type of connection
	 * @param piggybackedData
	 *            Auxiliary data which are included in handshake packet and are needed for processing
	 * @throws IOException
	 *             When writing the control packet fails
	 */
	public final void connectionAllowed(SocketStream sockStream, NetworkControlPacket msg, int type,
			Object piggybackedData) throws IOException {
		// Remote Transaction Manager ID
		socketID = (TMInfo) sockStream.getSocketID();

		msg.setData(1);
		sockStream.write(msg);
	}

	/**
	 * Called when establishment of connection initiated from outside has been successful.
	 *
	 * @param sockStream
	 *            Entity to manage socket
	 * @param type
	 *            Type of connection
	 * @param piggybackedData
	 *            Auxiliary data which are included in handshake packet and are needed for processing
	 */
	public final void connectionAccepted(SocketStream sockStream, int type, Object piggybackedData) {
		// Remote Transaction Manager ID
		socketID = (TMInfo) sockStream.getSocketID();
	}

	/**
	 * Called when the connection is closed; logs the cause if there is one
	 */
	public final void connectionClosed(Exception e, SocketStream sockStream) {
		if (e != null) {
			logger.log(Level.FINE, JeusMessage_TM1._3815, sockStream, e);
		}
	}

	/**
	 * Calls appropriate method of packet processor as received packet
	 *
	 * @param message
	 *            Received packet instance
	 * @param sockStream
	 *            Entity to manage socket
	 * @param controlInfo
	 *            Socket information related to packet
	 */
	public final void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) {
		if (logger.isLoggable(JeusMessage_TM1._3016_LEVEL)) {
			logger.logp(JeusMessage_TM1._3016_LEVEL, "NonBlockingTMLink", "init", JeusMessage_TM1._3016);
		}
		try {
			Worker w = new Worker(manager.rootProxy, manager.subProxy);

			if (message instanceof byte[]) {
				w.handleRequest(this, sockStream, (byte[]) message);
			} else {
				w.handleRequest(this, sockStream, message);
			}
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_TM1._3018_LEVEL)) {
				logger.logp(JeusMessage_TM1._3018_LEVEL, "NonBlockingTMLink", "handle", JeusMessage_TM1._3018, socketID,
						e);
			}
			sockStream.destroy();
		}
	}

	// recovery
	public final Xid[] recover(TMInfo targetTM) throws XAException {
		Xid[] retXid;
		MsgSync sync = null;
		ByteBuffer buffer = null;

		try {
			sync = new MsgSync(JeusTMProperties.recoveryTO);

			if (targetTM == null) {
				int size = 1;
				buffer = sockStream.getRequestByteBuffer(size);

				buffer.put(Worker.REQ_XA_RESOURCE_RECOVER);
			} else {
				long ltid = -1;

				byte[] idData = targetTM.toBytes();
				int size = 9 + idData.length;

				buffer = sockStream.getRequestByteBuffer(size);

				buffer.put(Worker.REQ_XA_RESOURCE_RECOVER);
				buffer.putLong(ltid);
				buffer.put(idData);
			}

			sockStream.write(buffer, sync);

			TxControlMessage msg = (TxControlMessage) sync.waitReply();

			Object[] data = msg.getData();
			if (!(data instanceof Xid[])) {
				((Exception) data[0]).printStackTrace();
				throw new XAException(XAException.XAER_RMFAIL);
			}

			retXid = (Xid[]) data;
		} catch (XAException e) {
			throw e;
		} catch (Throwable t) {
			sockStream.destroy();
			t.printStackTrace();
			throw new XAException(XAException.XAER_RMERR);
		}

		return retXid;
	}

	public final void forget(Xid xid) throws XAException {
		try {
			MsgSync sync = new MsgSync(JeusTMProperties.recoveryTO);
			TxControlMessage msg = new TxControlMessage(Worker.REQ_XA_RESOURCE_FORGET);

			msg.setData(new Object[] { new XidImpl(xid) });

			sockStream.write(msg, sync);

			TxControlMessage retMsg = (TxControlMessage) sync.waitReply();
			Object[] data = retMsg.getData();

			if (data != null) {
				((Throwable) data[0]).printStackTrace();
				throw new XAException(XAException.XAER_RMERR);
			}
		} catch (XAException e) {
			throw e;
		} catch (Throwable e) {
			sockStream.destroy();
			e.printStackTrace();
			throw new XAException(XAException.XAER_RMFAIL);
		}
	}

	/**
	 * Used to inform remote resource manager of result of commit/rollback of local resource manager
	 *
	 * @param xid
	 *            Transaction information
	 * @param commit
	 *            Flag with commit or rollback
	 * @throws TMException
	 *             When occurring exceptions during sending packets or waiting for the reply
	 * @return int
	 */
	public final int resourceCompletion(Xid xid, boolean commit) throws TMException {
		Integer ret;

		try {
			MsgSync sync = new MsgSync(0L);
			TxControlMessage msg = new TxControlMessage(Worker.REQ_XA_RESOURCE_COMPLETION);

			msg.setData(new Object[] { new XidImpl(xid), commit });

			sockStream.write(msg, sync);

			ret = (Integer) sync.waitReply();
			return ret;
		} catch (Throwable e) {
			sockStream.destroy();
			throw new TMException(JeusMessage_TM1._3069, e);
		}
	}
}
