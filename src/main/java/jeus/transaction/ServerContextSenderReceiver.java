/*
 * Converts between the current thread's transaction association and the byte-form propagation
 * context carried on remote calls. On receipt, processContextPropagated dispatches on the first
 * byte. The three negative type codes from PropagationContext mark a null or an unspecified
 * context, and anything else is parsed as a full PropagationContext and handed to TMServer. On
 * send, processGetPropagationContext and processGetContext look up the thread's coordinator and
 * return its context as bytes or as an object. They fall back to the null form when the
 * transaction manager is not initialized or no coordinator exists. checkTransaction asks a
 * sub-coordinator to confirm its registration when reliable registration is enabled.
 */
package jeus.transaction;

import java.util.HashMap;

import javax.transaction.InvalidTransactionException;
import javax.transaction.xa.Xid;

import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.properties.JeusTMProperties;

public final class ServerContextSenderReceiver extends ContextSenderReceiver {

    /**
     * Returns true only when the full-context branch runs and TMServer.contextPropagated reports
     * true. The unspecifiedXid argument is used only in the unspecified-with-Xid case.
     */
    protected final boolean processContextPropagated(byte[] buf, Xid unspecifiedXid) throws TMNotAvailableException {
        if (logger.isLoggable(JeusMessage_TM1._3501_LEVEL))
            logger.logp(JeusMessage_TM1._3501_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3501,
                    Utility.getDump(buf));
        // Before the transaction manager is initialized, no context is applied, so the thread
        // keeps whatever association it already had.
        if (TMServer.isInitialized() == false) {
            if (logger.isLoggable(JeusMessage_TM1._3503_LEVEL))
                logger.logp(JeusMessage_TM1._3503_LEVEL, "ContextSenderReceiver", "contextPropagated",
                        JeusMessage_TM1._3503);
            return false;
        } else {
            // buf[0] is a signed byte, so it can equal the codes -1, -2 and -3. A full context
            // starts with its unsigned-short length field, so it is told apart only while that
            // field's high byte is not 0xFD to 0xFF.
            if (buf[0] == PropagationContext.TYPE_NULL_CTX) {
                // in case of NullTransactionContext
                if (logger.isLoggable(JeusMessage_TM1._3504_LEVEL))
                    logger.logp(JeusMessage_TM1._3504_LEVEL, "ContextSenderReceiver", "contextPropagated",
                            JeusMessage_TM1._3504);
                if (logger.isLoggable(JeusMessage_TM3._5556_LEVEL))
                    logger.logp(JeusMessage_TM3._5556_LEVEL, "TMServer", "contextPropagated", JeusMessage_TM3._5556,
                            Thread.currentThread());
                // A null context clears any transaction association on this thread.
                ThreadContexts.dissociateTransactionID();
            } else if (buf[0] == PropagationContext.TYPE_UNSPECIFIED_CTX) {
                // in case of UnspecifiedTransactionContext
                if (logger.isLoggable(JeusMessage_TM1._3505_LEVEL))
                    logger.logp(JeusMessage_TM1._3505_LEVEL, "ContextSenderReceiver", "contextPropagated",
                            JeusMessage_TM1._3505);
                // TMServer handles the unspecified context from the raw buffer, and its boolean
                // result is ignored in this branch.
                TMServer.unspecifiedContextPropagated(buf);
            } else if (buf[0] == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) {
                // in case of UnspecifiedTransactionContext (with Xid)
                if (logger.isLoggable(JeusMessage_TM1._3505_LEVEL))
                    logger.logp(JeusMessage_TM1._3505_LEVEL, "ContextSenderReceiver", "contextPropagated",
                            JeusMessage_TM1._3505);
                // The caller's external Xid is attached to the thread's associated GTID only when
                // unspecifiedContextPropagated returns true; otherwise the association is left
                // alone.
                if (TMServer.unspecifiedContextPropagated(buf))
                    ThreadContexts.getAssociatedTransactionID().setExternalXid(unspecifiedXid);
            } else {
                // context
                if (logger.isLoggable(JeusMessage_TM1._3506_LEVEL))
                    logger.logp(JeusMessage_TM1._3506_LEVEL, "ContextSenderReceiver", "contextPropagated",
                            JeusMessage_TM1._3506);
                // The PropagationContext constructor throws IllegalArgumentException for a buffer
                // shorter than two bytes or with an out-of-range length field, and that exception
                // reaches the caller.
                return TMServer.contextPropagated(new PropagationContext(buf));
            }

        }

        // Reached by the null case and both unspecified cases, and all of them report false.
        if (logger.isLoggable(JeusMessage_TM1._3507_LEVEL))
            logger.logp(JeusMessage_TM1._3507_LEVEL, "ContextSenderReceiver", "contextPropagated",
                    JeusMessage_TM1._3507);
        return false;
    }

    /**
     * Returns the bytes to attach to an outgoing call. These are nullTxBytes from the superclass
     * when there is nothing to propagate, otherwise the coordinator's encoded context. contextMap
     * is passed through unchanged to the coordinator.
     */
    protected final byte[] processGetPropagationContext(HashMap<String, Object> contextMap) {
        if (logger.isLoggable(JeusMessage_TM1._3508_LEVEL))
            logger.logp(JeusMessage_TM1._3508_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                    JeusMessage_TM1._3508, Thread.currentThread());

        if (TMServer.isInitialized() == false) {
            if (logger.isLoggable(JeusMessage_TM1._3512_LEVEL))
                logger.logp(JeusMessage_TM1._3512_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3512);
            return nullTxBytes;
        }

        Coordinator coord;
        try {
            // An InvalidTransactionException here becomes an IllegalStateException, so a timed-out
            // transaction stops the outgoing call instead of sending a null context.
            coord = TMServer.getCoordinator();
        } catch(InvalidTransactionException e) {
            if (logger.isLoggable(JeusMessage_TM1._3513_LEVEL))
                logger.logp(JeusMessage_TM1._3513_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3513, Thread.currentThread());

            throw new IllegalStateException("this transaction is already timeout.");
        }

        // With no coordinator the thread has no transaction, so the null-context bytes are sent.
        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM1._3514_LEVEL))
                logger.logp(JeusMessage_TM1._3514_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3514, Thread.currentThread());
            return nullTxBytes;
        } else {
            byte[] context = coord.getPropagationContext(contextMap).getBytes();
            if (logger.isLoggable(JeusMessage_TM1._3515_LEVEL))
                logger.logp(JeusMessage_TM1._3515_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3515, new Object[] {Utility.getDump(context), Thread.currentThread()});
            return context;
        }
    }

    /**
     * Does the same lookup as processGetPropagationContext but returns the PropagationContext
     * object. It uses null where that method returns nullTxBytes.
     */
    protected PropagationContext processGetContext() {
        if (logger.isLoggable(JeusMessage_TM1._3508_LEVEL))
            logger.logp(JeusMessage_TM1._3508_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                    JeusMessage_TM1._3508, Thread.currentThread());

        if (TMServer.isInitialized() == false) {
            if (logger.isLoggable(JeusMessage_TM1._3512_LEVEL))
                logger.logp(JeusMessage_TM1._3512_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3512);
            return null;
        }

        Coordinator coord;
        try {
            coord = TMServer.getCoordinator();
        } catch(InvalidTransactionException e) {
            if (logger.isLoggable(JeusMessage_TM1._3513_LEVEL))
                logger.logp(JeusMessage_TM1._3513_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3513, Thread.currentThread());
            throw new IllegalStateException("this transaction is already timeout.");
        }

        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM1._3514_LEVEL))
                logger.logp(JeusMessage_TM1._3514_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3514, Thread.currentThread());
            return null;
        } else {
            // A fresh empty map is built on every call, so the coordinator gets no TMINFO entry
            // from here.
            HashMap<String, Object> contextMap = new HashMap<String, Object>();
            PropagationContext ctx = coord.getPropagationContext(contextMap);
            if (logger.isLoggable(JeusMessage_TM1._3515_LEVEL))
                logger.logp(JeusMessage_TM1._3515_LEVEL, "ContextSenderReceiver", "getPropagationContext",
                        JeusMessage_TM1._3515, new Object[] {ctx, Thread.currentThread()});
            return ctx;
        }
    }

    /**
     * Returns quietly unless reliable registration is on, the manager is initialized and the
     * thread's coordinator is a SubCoordinator. A coordinator of any other type leaves nothing to
     * check.
     */
    public static void checkTransaction() throws TMException {
        if (logger.isLoggable(JeusMessage_TM1._3516_LEVEL))
            logger.logp(JeusMessage_TM1._3516_LEVEL, "ContextSenderReceiver", "checkRegistration",
                    JeusMessage_TM1._3516);
        if (JeusTMProperties.reliableRegistration == false || TMServer.isInitialized() == false) {
            // Reliable registration is off or the TransactionManager is not started.
            if (logger.isLoggable(JeusMessage_TM1._3517_LEVEL))
                logger.logp(JeusMessage_TM1._3517_LEVEL, "ContextSenderReceiver", "checkRegistration",
                        JeusMessage_TM1._3517);
            return;
        }

        SubCoordinator coord = null;
        try {
            // a transaction a client began has its root here, with nothing to register
            Coordinator current = TMServer.getCoordinator();
            if (current instanceof SubCoordinator)
                coord = (SubCoordinator) current;
        } catch(InvalidTransactionException ite) {
            if (logger.isLoggable(JeusMessage_TM1._3518_LEVEL))
                logger.logp(JeusMessage_TM1._3518_LEVEL, "ContextSenderReceiver", "checkRegistration",
                        JeusMessage_TM1._3518, Thread.currentThread());
        }

        if (coord == null)
            return;
        else {
            if (coord.isNullCoordinator())
                return;

            if (logger.isLoggable(JeusMessage_TM1._3520_LEVEL))
                logger.logp(JeusMessage_TM1._3520_LEVEL, "ContextSenderReceiver", "checkRegistration",
                        JeusMessage_TM1._3520);
            coord.checkRegistration();
        }
    }
}
