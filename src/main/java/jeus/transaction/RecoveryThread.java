package jeus.transaction;

import java.util.HashMap;
import java.util.Map;

import jeus.transaction.logging.ReferenceInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

/**
 * Creates a thread that runs TM recovery for a single data source.
 */
public final class RecoveryThread extends Thread {
    private static final JeusLogger logger =
            JeusLogger.getLogger("jeus.transaction");
    private final Map<ReferenceInfo, ReferenceInfo> dsList = new HashMap<ReferenceInfo, ReferenceInfo>(1);

    /**
     * Constructs a RecoveryThread object.
     *
     * @param recoveryHandler It is an XAResourceFactory that should be recovered when TM recovery occurs.
     */
    public RecoveryThread(XAResourceFactory recoveryHandler) {
        this(null, recoveryHandler);
    }

    /**
     * Constructs a RecoveryThread object.
     *
     * @param exportName DataSource's uri name that should be recovered when TM recovery occurs.
     */
    public RecoveryThread(String exportName) {
        this(exportName, null);
    }

    private RecoveryThread(String exportName, XAResourceFactory recoveryHandler) {

        if (logger.isLoggable(JeusMessage_TM2._4901_LEVEL))
            logger.logp(JeusMessage_TM2._4901_LEVEL, "RecoveryThread", "<init>", JeusMessage_TM2._4901,
                    new String[] {exportName, (recoveryHandler == null ? "null" : recoveryHandler.toString())});
        ReferenceInfo value = new ReferenceInfo(recoveryHandler, exportName);
        dsList.put(value, value);
    }

    public final void run() {
        try {
            if (TMServer.doRecovery(dsList) == false) {
                if (logger.isLoggable(JeusMessage_TM2._4903_LEVEL))
                    logger.logp(JeusMessage_TM2._4903_LEVEL, "RecoveryThread", "run", JeusMessage_TM2._4903);
            }
        } catch(Throwable t) {
            if (logger.isLoggable(JeusMessage_TM2._4904_LEVEL))
                logger.logp(JeusMessage_TM2._4904_LEVEL, "RecoveryThread", "run", JeusMessage_TM2._4904, t);
        }
    }
}
