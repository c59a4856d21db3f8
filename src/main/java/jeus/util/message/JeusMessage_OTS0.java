/*
 * Defines OTS log messages as numbered entries, most made of a public int id, a java.util.logging
 * Level and a message pattern whose {n} placeholders take the arguments named in the entry's
 * comment. The three parts of an entry share a number, as in _1101, _1101_LEVEL and _1101_MSG, and
 * the static block passes the whole class to ErrorMsgManager.init when the class is initialized.
 * The numbers group loosely by topic: 11xx resource recovery through replay_completion, 12xx the
 * coordinator side and object activation, 13xx XA commit, prepare, rollback and forget, 14xx
 * registration, context propagation and Coordinator call tracing. A few 14xx entries are a message
 * string alone.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Message Definition of OTS System
 */
public class JeusMessage_OTS0 extends JeusMessage {
    public static final String moduleName = "OTS";

    /*===================================================
    * 1000 ~ 1999 MESSAGE
    *==================================================*/
    /**
     * ots initialized
     */
    public static int _1001;
    /**
     * A Level object is not a compile-time constant, so this field is not inlined either; at FINE
     * the ready notice passes a java.util.logging level check only when the logger allows FINE or
     * finer.
     */
    public static final Level _1001_LEVEL = Level.FINE;
    public static final String _1001_MSG = "The OTS Service is ready.";

    /**
     * jeus.CORBA.ORBClass system property error
     */
    public static int _1002;
    public static final Level _1002_LEVEL = Level.INFO;
    /**
     * The pattern has no placeholder, so nothing about the exception itself is part of the text.
     */
    public static final String _1002_MSG = "An exception occurred while getting the jeus.CORBA.ORBClass system property.";

    /**
     * number of resource
     */
    public static int _1101;
    public static final Level _1101_LEVEL = Level.INFO;
    /**
     * With the single argument 3 this reads "Beginning OTS resource recovery. The number of
     * resources = 3."
     */
    public static final String _1101_MSG = "Beginning OTS resource recovery. The number of resources = {0}.";

    /**
     * resource
     */
    public static int _1102;
    public static final Level _1102_LEVEL = Level.INFO;
    public static final String _1102_MSG = "Sending the replay_completion request to the coordinator. resource = {0}.";

    /**
     * resource, xid
     */
    public static int _1103;
    public static final Level _1103_LEVEL = Level.FINE;
    /**
     * The resource comes first and the xid second here, the reverse of _1201 and of _1212 onward,
     * so arguments must be passed in the order of each entry's own comment.
     */
    public static final String _1103_MSG = "Calling replay_completion. resource = {0}, xid = {1}";

    /**
     * xid, decision
     */
    public static int _1106;
    public static final Level _1106_LEVEL = Level.FINE;
    /**
     * {1} carries the decision returned by replay_completion for the xid in {0}.
     */
    public static final String _1106_MSG = "The replay_completion result: xid = {0}, decision = {1}";

    /**
     * xid
     */
    public static int _1107;
    public static final Level _1107_LEVEL = Level.FINE;
    public static final String _1107_MSG = "The rollback xid = {0}";

    /**
     * xid
     */
    public static int _1108;
    public static final Level _1108_LEVEL = Level.FINE;
    public static final String _1108_MSG = "The commit xid = {0}";

    /**
     * xid
     */
    public static int _1109;
    public static final Level _1109_LEVEL = Level.FINE;
    /**
     * Logged at FINE, so an unresolved decision stays out of an INFO-level log.
     */
    public static final String _1109_MSG = "Unknown decision for xid = {0}. Waiting for a decision from the coordinator.";

    /**
     * action, xid
     */
    public static int _1110;
    public static final Level _1110_LEVEL = Level.FINE;
    /**
     * {0} is the action word and {1} the xid, so the action lands in front of "decision" in the
     * text.
     */
    public static final String _1110_MSG = "A {0} decision for xid = {1} was made. Rolling the transaction back by default.";

    /**
     * xid, ex
     */
    public static int _1111;
    public static final Level _1111_LEVEL = Level.SEVERE;
    /**
     * SEVERE although the text says the exception is ignored; the pattern has a placeholder only
     * for the xid, not for the ex argument also listed above.
     */
    public static final String _1111_MSG = "An exception occurred while making a decision for xid = {0}. It will be ignored.";

    /**
     * totalResourceNum
     */
    public static int _1112;
    public static final Level _1112_LEVEL = Level.FINE;
    /**
     * Shares its topic with _1101 but logs at FINE rather than INFO, so it shows only in finer
     * logs.
     */
    public static final String _1112_MSG = "Starting recovery for {0} resources.";

    /**
     * xid
     */
    public static int _1113;
    public static final Level _1113_LEVEL = Level.SEVERE;
    /**
     * The text names the two decisions a failed call can lead to; {0} is the xid only.
     */
    public static final String _1113_MSG = "Calling replay_completion() failed. The decision will be StatusRolledBack or StatusUnknown in accordance with the error. xid = {0}.";

    /**
     * xid, resource
     */
    public static int _1114;
    public static final Level _1114_LEVEL = Level.FINE;
    /**
     * Logged when the coordinator answers StatusCommitting, meaning the resource waits instead of
     * deciding.
     */
    public static final String _1114_MSG = "The recovery coordinator returned StatusCommitting. Waiting for the original commit. xid = {0}, resource = {1}.";

    /**
     * xid, resource
     */
    public static int _1201;
    public static final Level _1201_LEVEL = Level.FINE;
    /**
     * From here the xid comes first and the resource second, e.g. xid X and resource R give
     * "Received replay_completion for the transaction X. resource = R."
     */
    public static final String _1201_MSG = "Received replay_completion for the transaction {0}. resource = {1}.";

    /**
     * xid, status
     */
    public static int _1202;
    public static final Level _1202_LEVEL = Level.FINE;
    public static final String _1202_MSG = "The transaction {0} is active. Status = {1}";

    /**
     * xid, decision
     */
    public static int _1203;
    public static final Level _1203_LEVEL = Level.FINE;
    /**
     * {1} is the decision recorded for an in-doubt transaction, shown beside the xid in {0}.
     */
    public static final String _1203_MSG = "The transaction {0} was found in the in-doubt transaction list. decision = {1}";

    public static int _1204;
    /**
     * No arguments, so no parameter comment precedes it and the pattern has no placeholder.
     */
    public static final Level _1204_LEVEL = Level.SEVERE;
    public static final String _1204_MSG = "A JTS create_recoverycoordinator error occurred.";

    public static int _1205;
    public static final Level _1205_LEVEL = Level.INFO;
    /**
     * The same text as _1210 except for where the failure occurred; this one logs at INFO, _1210
     * at WARNING.
     */
    public static final String _1205_MSG = "A JTS object_destroy error occurred.";

    /**
     * operation, resource, gtid
     */
    public static int _1206;
    public static final Level _1206_LEVEL = Level.FINE;
    /**
     * {0} starts the sentence with the operation name, e.g. commit, resource R and gtid G give
     * "commit resource = R, gtid = G".
     */
    public static final String _1206_MSG = "{0} resource = {1}, gtid = {2}";

    /**
     * operation, resource, gtid
     */
    public static int _1207;
    public static final Level _1207_LEVEL = Level.FINE;
    /**
     * Pairs with _1206: the same three arguments, with "done" marking the end of the operation.
     */
    public static final String _1207_MSG = "{0} resource = {1} done, gtid = {2}";

    /**
     * resource, gtid, status
     */
    public static int _1208;
    public static final Level _1208_LEVEL = Level.FINE;
    /**
     * {2} is the status that led to the resource being skipped.
     */
    public static final String _1208_MSG = "Ignored resource = {0}, gtid = {1}, status = {2}";

    public static int _1209;
    public static final Level _1209_LEVEL = Level.SEVERE;
    public static final String _1209_MSG = "A JTS create_coordinator_object error occurred.";

    public static int _1210;
    public static final Level _1210_LEVEL = Level.WARNING;
    public static final String _1210_MSG = "A JTS object_destroy error occurred in the coordinator.";

    /**
     * operation, resource, gtid
     */
    public static int _1211;
    public static final Level _1211_LEVEL = Level.WARNING;
    /**
     * {0} follows "Failed to", so the operation reads as a verb, e.g. prepare and R give "Failed
     * to prepare the resource(R)."
     */
    public static final String _1211_MSG = "Failed to {0} the resource({1}). gtid={2}.";

    /**
     * xid, resource
     */
    public static int _1212;
    public static final Level _1212_LEVEL = Level.FINE;
    /**
     * Differs from _1213 only in naming the servant rather than the object as already active; both
     * are FINE.
     */
    public static final String _1212_MSG = "Calling activate_object_with_id() failed because the servant is already active. This will be ignored. xid = {0}, resource = {1}";

    /**
     * xid, resource
     */
    public static int _1213;
    public static final Level _1213_LEVEL = Level.FINE;
    public static final String _1213_MSG = "Calling activate_object_with_id() failed because the object is already active. This will be ignored. xid = {0}, resource = {1}";

    /**
     * xid, resource
     */
    public static int _1214;
    public static final Level _1214_LEVEL = Level.WARNING;
    /**
     * WARNING for a failed Resource.object() call, while _1215 logs the unexpected-error case at
     * FINE.
     */
    public static final String _1214_MSG = "Calling Resource.object() failed. xid = {0}, resource = {1}";

    /**
     * xid, resource
     */
    public static int _1215;
    public static final Level _1215_LEVEL = Level.FINE;
    public static final String _1215_MSG = "Getting the decision failed because an unexpected error occurred in Resource.object(). This will be ignored. xid = {0}, resource = {1}";

    /**
     * xid
     */
    public static int _1300;
    public static final Level _1300_LEVEL = Level.WARNING;
    /**
     * Unexpected errors carry only the xid; the XAException variant in _1301 adds the error code
     * as {1}.
     */
    public static final String _1300_MSG = "An unexpected error occurred during the two-phase commit operation. xid={0}";

    /**
     * xid, errorCode
     */
    public static int _1301;
    public static final Level _1301_LEVEL = Level.WARNING;
    public static final String _1301_MSG = "An XAException occurred during the two-phase commit operation. xid={0}, errorCode={1}";

    /**
     * xid
     */
    public static int _1302;
    public static final Level _1302_LEVEL = Level.WARNING;
    /**
     * The one-phase counterpart of _1300, with the same level and single xid argument.
     */
    public static final String _1302_MSG = "An unexpected error occurred during the one-phase commit operation. xid={0}";

    /**
     * xid, errorCode
     */
    public static int _1303;
    public static final Level _1303_LEVEL = Level.WARNING;
    public static final String _1303_MSG = "An XAException occurred during the one-phase commit operation. xid={0}, errorCode={1}";

    /**
     * xid, errorCode
     */
    public static int _1304;
    public static final Level _1304_LEVEL = Level.FINE;
    /**
     * Unlike the other XAException entries of this range, the forget case logs at FINE.
     */
    public static final String _1304_MSG = "An XAException occurred during the forget operation. xid={0}, errorCode={1}";

    /**
     * xid
     */
    public static int _1305;
    public static final Level _1305_LEVEL = Level.FINE;
    /**
     * {0} is the xid whose resource has already finished.
     */
    public static final String _1305_MSG = "The OTS resource for the XID {0} is already complete. It will be ignored.";

    /**
     * xid, errorCode
     */
    public static int _1306;
    public static final Level _1306_LEVEL = Level.WARNING;
    public static final String _1306_MSG = "An XAException occurred during the prepare operation. xid={0}, errorCode={1}";

    /**
     * xid
     */
    public static int _1307;
    public static final Level _1307_LEVEL = Level.WARNING;
    public static final String _1307_MSG = "An unexpected error occurred during the two-phase rollback operation. xid={0}";

    /**
     * xid, errorCode
     */
    public static int _1308;
    public static final Level _1308_LEVEL = Level.WARNING;
    /**
     * {1} is the XA error code raised during rollback.
     */
    public static final String _1308_MSG = "An XAException occurred during the two-phase commit rollback. xid={0}, errorCode={1}";

    /**
     * xid, resource
     */
    public static int _1320;
    public static final Level _1320_LEVEL = Level.WARNING;
    /**
     * _1320 to _1323 share the xid-then-resource order and WARNING level, one entry each for
     * prepare, commit, rollback and forget.
     */
    public static final String _1320_MSG = "Preparing the XID {0} failed. resource = {1}";

    /**
     * xid, resource
     */
    public static int _1321;
    public static final Level _1321_LEVEL = Level.WARNING;
    public static final String _1321_MSG = "Committing the XID {0} failed. resource = {1}";

    /**
     * xid, resource
     */
    public static int _1322;
    public static final Level _1322_LEVEL = Level.WARNING;
    public static final String _1322_MSG = "Rolling back the XID {0} failed., resource = {1}";

    /**
     * xid, resource
     */
    public static int _1323;
    public static final Level _1323_LEVEL = Level.WARNING;
    public static final String _1323_MSG = "Forgetting the XID {0} failed. resource = {1}";

    /**
     * xid, resource
     */
    public static int _1324;
    public static final Level _1324_LEVEL = Level.FINE;
    /**
     * _1324 to _1326 report a resource already committed, rolled back or forgotten, and all log at
     * FINE.
     */
    public static final String _1324_MSG = "The target resource object has already been committed. This will be ignored. xid = {0}, resource = {1}";

    /**
     * xid, resource
     */
    public static int _1325;
    public static final Level _1325_LEVEL = Level.FINE;
    public static final String _1325_MSG = "The target resource object has already been rolled back. This will be ignored. xid = {0}, resource = {1}";

    /**
     * xid, resource
     */
    public static int _1326;
    public static final Level _1326_LEVEL = Level.FINE;
    public static final String _1326_MSG = "The target resource object has already been forgotten. This will be ignored. xid = {0}, resource = {1}";

    /**
     * xid, resource
     */
    public static int _1400;
    public static final Level _1400_LEVEL = Level.SEVERE;
    /**
     * SEVERE with xid and resource, while _1401 below carries only the resource.
     */
    public static final String _1400_MSG = "Registering the resource failed. xid = {0}, resource = {1}";

    /**
     * resource
     */
    public static int _1401;
    public static final Level _1401_LEVEL = Level.SEVERE;
    public static final String _1401_MSG = "An exception occurred while registering the resource. resource = {0}";

    /**
     * resource
     */
    public static int _1402;
    public static final Level _1402_LEVEL = Level.FINE;
    /**
     * FINE trace with the resource as {0}.
     */
    public static final String _1402_MSG = "Calling register_resource(). resource = {0}";

    /**
     * synchronization
     */
    public static int _1403;
    public static final Level _1403_LEVEL = Level.FINE;
    /**
     * The synchronization counterpart of _1402, with the synchronization object as {0}.
     */
    public static final String _1403_MSG = "Calling register_synchronization(). synchronization = {0}";

    public static int _1404;
    public static final Level _1404_LEVEL = Level.SEVERE;
    public static final String _1404_MSG = "An exception occurred while creating the control CORBA object.";

    public static int _1405;
    public static final Level _1405_LEVEL = Level.SEVERE;
    /**
     * Differs from _1404 only in "recreating" versus "creating"; both are SEVERE and have no
     * arguments.
     */
    public static final String _1405_MSG = "An exception occurred while recreating the control CORBA object.";

    /**
     * A message alone, with no id or level beside it; as a String constant it is inlined wherever
     * it is read. It concerns the same jeus.CORBA.ORBClass property as _1002.
     */
    public static final String _1406_MSG = "there is no value of <jeus.CORBA.ORBClass>";

    /**
     * propagationTXGlobalID, txFormatID, current thread id, current global id.
     */
    public static int _1407;
    public static final Level _1407_LEVEL = Level.FINER;
    /**
     * Four placeholders, in the order given in the comment above: propagated gtid, format id,
     * thread, and the current thread's gtid.
     */
    public static final String _1407_MSG = "propagated gtid : {0}, , formatID : {1}, Thread : {2}, current thread gtid : {3}.";

    /**
     * _1408 to _1410 state which value shouldSetTxNull gets and for which kind of transaction.
     */
    public static final String _1408_MSG = "set shouldSetTxNull to TRUE for local tx propagation.";
    public static final String _1409_MSG = "set shouldSetTxNull to TRUE for foreign tx.";
    public static final String _1410_MSG = "set shouldSetTxNull to NULL for foreign tx.";

    /**
     * Ends with a colon and a space, so any detail appended directly follows it.
     */
    public static final String _1411_MSG = "no transaction or timeout : ";

    public static final String _1412_MSG = "clear tx context according to shouldSetTxNull";
    /**
     * The opposite of _1412: the context is kept rather than cleared.
     */
    public static final String _1413_MSG = "NOT clear tx context according to shouldSetTxNull";

    public static final String _1414_MSG = "Maybe, transaction active time is out.";

    /**
     * Unexpected constructor has been called.
     */
    public static int _1415;
    public static final Level _1415_LEVEL = Level.WARNING;
    /**
     * {0} is a hash value, shown in square brackets.
     */
    public static final String _1415_MSG = "WARNING! Unexpected constructor has been called. Hash : [{0}].";

    public static int _1416;
    public static final Level _1416_LEVEL = Level.FINE;
    /**
     * _1416 to _1440 each trace one Coordinator operation being called; all are FINE and none
     * takes an argument.
     */
    public static final String _1416_MSG = "OTS Coordinator : get_status called.";

    public static int _1417;
    public static final Level _1417_LEVEL = Level.FINE;
    public static final String _1417_MSG = "OTS Coordinator : get_parent_status called.";

    public static int _1418;
    public static final Level _1418_LEVEL = Level.FINE;
    public static final String _1418_MSG = "OTS Coordinator : get_top_level_status called.";

    public static int _1419;
    public static final Level _1419_LEVEL = Level.FINE;
    public static final String _1419_MSG = "OTS Coordinator : is_same_transaction called.";

    public static int _1420;
    public static final Level _1420_LEVEL = Level.FINE;
    public static final String _1420_MSG = "OTS Coordinator : is_related_transaction called.";

    public static int _1421;
    public static final Level _1421_LEVEL = Level.FINE;
    public static final String _1421_MSG = "OTS Coordinator : is_ancestor_transaction called.";

    public static int _1422;
    public static final Level _1422_LEVEL = Level.FINE;
    public static final String _1422_MSG = "OTS Coordinator : is_descendant_transaction called.";

    public static int _1423;
    public static final Level _1423_LEVEL = Level.FINE;
    public static final String _1423_MSG = "OTS Coordinator : is_top_level_transaction called.";

    public static int _1424;
    public static final Level _1424_LEVEL = Level.FINE;
    public static final String _1424_MSG = "OTS Coordinator : hash_transaction called.";

    public static int _1425;
    public static final Level _1425_LEVEL = Level.FINE;
    public static final String _1425_MSG = "OTS Coordinator : hash_top_level_tran called.";

    public static int _1426;
    public static final Level _1426_LEVEL = Level.FINE;
    public static final String _1426_MSG = "OTS Coordinator : register_subtran_aware called.";

    public static int _1427;
    public static final Level _1427_LEVEL = Level.FINE;
    public static final String _1427_MSG = "OTS Coordinator : rollback_only called.";

    public static int _1428;
    public static final Level _1428_LEVEL = Level.FINE;
    public static final String _1428_MSG = "OTS Coordinator : get_transaction_name called.";

    public static int _1429;
    public static final Level _1429_LEVEL = Level.FINE;
    public static final String _1429_MSG = "OTS Coordinator : create_subtransaction called.";

    public static int _1430;
    public static final Level _1430_LEVEL = Level.FINE;
    /**
     * Traces get_txcontext in the same form as the other Coordinator entries.
     */
    public static final String _1430_MSG = "OTS Coordinator : get_txcontext called.";

    public static int _1431;
    public static final Level _1431_LEVEL = Level.FINE;
    public static final String _1431_MSG = "OTS Coordinator : _duplicate called.";

    public static int _1432;
    public static final Level _1432_LEVEL = Level.FINE;
    public static final String _1432_MSG = "OTS Coordinator : _release called.";

    public static int _1433;
    public static final Level _1433_LEVEL = Level.FINE;
    public static final String _1433_MSG = "OTS Coordinator : _is_equivalent called.";

    public static int _1434;
    public static final Level _1434_LEVEL = Level.FINE;
    public static final String _1434_MSG = "OTS Coordinator : _hash called.";

    public static int _1435;
    public static final Level _1435_LEVEL = Level.FINE;
    public static final String _1435_MSG = "OTS Coordinator : _request called.";

    public static int _1436;
    public static final Level _1436_LEVEL = Level.FINE;
    public static final String _1436_MSG = "OTS Coordinator : _create_request1 called.";

    public static int _1437;
    public static final Level _1437_LEVEL = Level.FINE;
    public static final String _1437_MSG = "OTS Coordinator : _create_request2 called.";

    public static int _1438;
    public static final Level _1438_LEVEL = Level.FINE;
    public static final String _1438_MSG = "OTS Coordinator : _get_policy called.";

    public static int _1439;
    public static final Level _1439_LEVEL = Level.FINE;
    public static final String _1439_MSG = "OTS Coordinator : _get_domain_managers called.";

    public static int _1440;
    public static final Level _1440_LEVEL = Level.FINE;
    /**
     * The last of the Coordinator call traces.
     */
    public static final String _1440_MSG = "OTS Coordinator : _set_policy_override called.";

    /**
     * newly set globalTID field.
     */
    public static int _1441;
    public static final Level _1441_LEVEL = Level.WARNING;
    /**
     * Three placeholders: the new globalTID, the given OTSXid and the hash, each in square
     * brackets.
     */
    public static final String _1441_MSG = "WARNING! globalTID is newly set. New globalTID : [{0}], Given OTSXid : [{1}]. But hash will not be unchanged. Hash :[{2}].";


    static {
        // Runs only when the class is initialized, e.g. on first read of an int id or Level field;
        // reading only the _MSG constants does not trigger it.
        ErrorMsgManager.init(JeusMessage_OTS0.class);
    }
}
