/*
 * Supplies the client side of transaction-context propagation for the ContextSenderReceiver base.
 * Outgoing calls get the bytes of the thread's RemoteGTID from TMClient, or nullTxBytes when
 * TMClient is uninitialized or there is no valid transaction. An incoming context is handed to
 * TMClient.specifyGTID.
 */
package jeus.transaction.client;

import java.util.HashMap;

import javax.transaction.xa.Xid;

import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.PropagationContext;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM1;

@SuppressWarnings("serial")
public final class ClientContextSenderReceiver extends ContextSenderReceiver {

    @Override
    protected final boolean processContextPropagated(byte[] ctx, Xid xid) {
        if (logger.isLoggable(JeusMessage_TM1._3502_LEVEL))
            logger.logp(JeusMessage_TM1._3502_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3502);

        TMClient.specifyGTID(ctx);
        return false;
    }

    @Override
    protected PropagationContext processGetContext() {
        // No PropagationContext object is built on the client, so callers always get null.
        return null;
    }

    @Override
    protected final byte[] processGetPropagationContext(HashMap<String, Object> contextMap) {
        if (logger.isLoggable(JeusMessage_TM1._3508_LEVEL))
            logger.logp(JeusMessage_TM1._3508_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3508, Thread.currentThread());

        byte[] context;
        // Checked first, so getRemoteGTID is never consulted before TMClient is initialized.
        if (!TMClient.initialized) {
            if (logger.isLoggable(JeusMessage_TM1._3509_LEVEL))
                logger.logp(JeusMessage_TM1._3509_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3509);

            return nullTxBytes;
        }

        RemoteGTID rgtid = TMClient.getRemoteGTID();
        // A missing or invalidated RemoteGTID is sent the same way as no transaction at all.
        if (rgtid != null && !rgtid.isInvalid()) {
            context = rgtid.getPropagationContext();

            if (logger.isLoggable(JeusMessage_TM1._3511_LEVEL))
                logger.logp(JeusMessage_TM1._3511_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3511, new Object[] { Utility.getDump(context), Thread.currentThread() });

        } else {
            if (logger.isLoggable(JeusMessage_TM1._3510_LEVEL))
                logger.logp(JeusMessage_TM1._3510_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3510, Thread.currentThread());

            context = nullTxBytes;
        }
        return context;
    }
}
