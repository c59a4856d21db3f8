/*
 * Represents a client-side global transaction whose identifier may not be known yet. It starts
 * unspecified, holding only a timeout and possibly an external Xid kept by GTID. While
 * unspecified, getPropagationContext builds a small context from those values. Once specifyGTID
 * receives a context, it stores those bytes and parses the identifier through setGTID, and from
 * then on the stored bytes are sent unchanged. Status comes from the isActive and isRollbackOnly
 * flags, and invalidate also clears the thread's transaction association in ThreadContexts.
 */
package jeus.transaction.client;

import javax.transaction.Status;
import javax.transaction.xa.Xid;

import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.GTID;
import jeus.transaction.PropagationContext;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.collector.OnePCommitResponseCollector;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM0;

public final class RemoteGTID extends GTID {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    /**
     * Cleared only by specifyGTID; while true, toString prints Unspecified and
     * getPropagationContext builds bytes instead of returning propagationCtx.
     */
    private boolean unspecified = true;

    private boolean isRollbackOnly;

    /**
     * Holds the constructor's timeout argument; it is written into the built context as an int.
     */
    private final long deadline;

    private boolean isActive = true;

    private byte[] propagationCtx;

    public final OnePCommitResponseCollector collector = new OnePCommitResponseCollector();

    public static final int SIZE_TX_TIMEOUT = 4;

    private static final int SIZE_LENGTH = 1;

    private static final int SIZE_FORMAT_ID = 4;

    private static final int SIZE_TX_CONTEXT_TYPE = 1;

    /**
     * Size of the context sent when there is no external Xid: the type byte plus the timeout, 5
     * bytes.
     */
    public static final int SIZE_UNSPECIFIED_GTID = (SIZE_TX_CONTEXT_TYPE + SIZE_TX_TIMEOUT);

    public RemoteGTID(Xid xid, long timeout) {
        super(xid);

        if (logger.isLoggable(JeusMessage_TM0._1201_LEVEL))
            logger.logp(JeusMessage_TM0._1201_LEVEL, "RemoteGTID", "<init>", JeusMessage_TM0._1201);

        this.deadline = timeout;

        if (logger.isLoggable(JeusMessage_TM0._1202_LEVEL))
            logger.logp(JeusMessage_TM0._1202_LEVEL, "RemoteGTID", "<init>", JeusMessage_TM0._1202, String.valueOf(timeout));
    }

    public boolean isUnspecified() {
        if (logger.isLoggable(JeusMessage_TM0._1206_LEVEL))
            logger.logp(JeusMessage_TM0._1206_LEVEL, "RemoteGTID", "isUnspecified", JeusMessage_TM0._1206, this);

        if (logger.isLoggable(JeusMessage_TM0._1207_LEVEL) && unspecified)
            logger.logp(JeusMessage_TM0._1207_LEVEL, "RemoteGTID", "isUnspecified", JeusMessage_TM0._1207, unspecified ? "not " : "");

        return unspecified;
    }

    /**
     * Keeps ctx itself, not a copy, so later changes to the caller's array show up in what
     * getPropagationContext returns.
     */
    public void specifyGTID(byte[] ctx) {
        if (logger.isLoggable(JeusMessage_TM0._1208_LEVEL))
            logger.logp(JeusMessage_TM0._1208_LEVEL, "RemoteGTID", "specifyGTID", JeusMessage_TM0._1208, Utility.getDump(ctx));

        propagationCtx = ctx;
        setGTID(ctx);
        unspecified = false;
    }

    public boolean isRollbackOnly() {
        if (logger.isLoggable(JeusMessage_TM0._1209_LEVEL))
            logger.logp(JeusMessage_TM0._1209_LEVEL, "RemoteGTID", "isRollbackOnly", JeusMessage_TM0._1209, this);

        if (logger.isLoggable(JeusMessage_TM0._1210_LEVEL) && isRollbackOnly)
            logger.logp(JeusMessage_TM0._1210_LEVEL, "RemoteGTID", "isRollbackOnly", JeusMessage_TM0._1210, isRollbackOnly ? "" : "not ");

        return isRollbackOnly;
    }

    public void setRollbackOnly() {
        if (logger.isLoggable(JeusMessage_TM0._1211_LEVEL))
            logger.logp(JeusMessage_TM0._1211_LEVEL, "RemoteGTID", "setRollbackOnly", JeusMessage_TM0._1211);

        this.isRollbackOnly = true;
    }

    /**
     * Active maps to ACTIVE or MARKED_ROLLBACK and inactive maps to COMMITTING or ROLLING_BACK,
     * chosen by isRollbackOnly.
     */
    public int getStatus() {
        int status;
        if (isActive)
            status = isRollbackOnly ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
        else
            status = isRollbackOnly ? Status.STATUS_ROLLING_BACK : Status.STATUS_COMMITTING;

        if (logger.isLoggable(JeusMessage_TM0._1217_LEVEL))
            logger.logp(JeusMessage_TM0._1217_LEVEL, "RemoteGTID", "getStatus", JeusMessage_TM0._1217, new Object[] { this, TxStatus.getState(status) });

        return status;
    }

    // retrieves PropagationContext byte array
    public byte[] getPropagationContext() {
        if (logger.isLoggable(JeusMessage_TM0._1218_LEVEL))
            logger.logp(JeusMessage_TM0._1218_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1218, this);

        byte[] result;
        // An invalidated transaction is sent as nullTxBytes; this is checked ahead of the
        // unspecified case.
        if (invalid) {
            result = ContextSenderReceiver.nullTxBytes;

        } else if (unspecified) {
            if (externalXid != null) {
                // Layout: type byte, 4-byte timeout, a length byte and the global transaction id,
                // a length byte and the branch qualifier, then a 4-byte format id. With an 8-byte
                // id and a 4-byte qualifier the array is 1+4+1+8+1+4+4 = 23 bytes.
                result = new byte[SIZE_TX_CONTEXT_TYPE + SIZE_LENGTH + SIZE_LENGTH + externalXid.getGlobalTransactionId().length + externalXid.getBranchQualifier().length
                        + SIZE_FORMAT_ID + SIZE_TX_TIMEOUT];

                result[0] = (byte) PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID;
                // Starts at 5 and skips the timeout slot, which is filled after both branches.
                // With the sizes above, the id ends at 14 and the qualifier at 19, and the format
                // id takes bytes 19 to 22.
                int idx = SIZE_TX_CONTEXT_TYPE + SIZE_TX_TIMEOUT;

                idx = writeByteArray(externalXid.getGlobalTransactionId(), result, idx);
                idx = writeByteArray(externalXid.getBranchQualifier(), result, idx);

                ByteUtil.putInt(result, idx, externalXid.getFormatId());

            } else {
                result = new byte[SIZE_TX_CONTEXT_TYPE + SIZE_TX_TIMEOUT];

                result[0] = (byte) PropagationContext.TYPE_UNSPECIFIED_CTX;
            }
            // timeout follows the context type byte, clamped to the int range
            ByteUtil.putInt(result, SIZE_TX_CONTEXT_TYPE, deadline > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) deadline);

            if (logger.isLoggable(JeusMessage_TM0._1220_LEVEL))
                logger.logp(JeusMessage_TM0._1220_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1220, Utility.getDump(result));

        } else {
            result = propagationCtx;

            if (logger.isLoggable(JeusMessage_TM0._1221_LEVEL))
                logger.logp(JeusMessage_TM0._1221_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1221, Utility.getDump(propagationCtx));
        }
        return result;
    }

    /**
     * Writes one length byte, then the bytes, and returns the next free index. XA caps both Xid
     * parts at 64 bytes, so the length fits in one byte.
     */
    private int writeByteArray(final byte[] buffer, final byte[] result, int idx) {
        result[idx] = (byte) buffer.length;
        idx += SIZE_LENGTH;
        System.arraycopy(buffer, 0, result, idx, buffer.length);
        idx += buffer.length;
        return idx;
    }

    @Override
    public void setGTID(byte[] id) {
        setGTID(id, 2);
    }

    @Override
    public String toString() {
        if (unspecified) {
            return "Unspecified";

        } else {
            return super.toString();
        }
    }

    @Override
    public void invalidate() {
        // Invalidates the base state first, then removes the transaction association from the
        // current thread through ThreadContexts.
        super.invalidate();
        ThreadContexts.dissociateTransactionID();
    }
}
