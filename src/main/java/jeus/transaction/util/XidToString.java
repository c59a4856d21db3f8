package jeus.transaction.util;

import java.util.StringTokenizer;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.XidImpl;
import jeus.util.logging.Utility;

/**
 * Parses Xid to/from Hex String
 */
public class XidToString {
    /**
     * Single Gtid Length : 4 byte
     */
    private static final int TMAX_SINGLE_GTID_LENGTH = 4;

    private static final String ZERO = "0";


    /* Utility methods */


    /**
     * Extracts GTID string of the specified XID
     *
     * @param xid the XID instance to which extraction is performed
     * @return GTID string
     */
    public static String getGtidStringFromXid(Xid xid) {
        return getXidHexString(xid, false);
    }


    /**
     * Converts XID to String
     * <p/>
     * Uses getXidHexString() to make a unique String identifier
     * (to be used for in identifying transactions)
     *
     * @param xid the XID instance to be converted
     * @return String representation of the XID
     */
    public static String getXidString(Xid xid) {
        return getXidHexString(xid);
    }


    /**
     * Converts XID to unique String identifier
     *
     * @param xid the XID instance to be converted
     * @return String representation of the XID
     */
    public static String getXidHexString(Xid xid) {
        return getXidHexString(xid, true);
    }


    /**
     * Converts XID to unique String identifier
     *
     * @param xid       Xid from which will XidString be extracted
     * @param includeBQ whether BranchQualifier will be included or not
     * @return String of Hex codes of the specified Xid
     */
    public static String getXidHexString(Xid xid, boolean includeBQ) {
        if (xid == null)
            return "";

        String temp = null;
        int formatId = xid.getFormatId();
        String formatIdString = Integer.toHexString(formatId).toUpperCase();
        //ensure length is even digit
        if (formatIdString.length() % 2 != 0) {
            formatIdString = ZERO + formatIdString;
        }

        String gtidString = "00";
        byte[] gtid = xid.getGlobalTransactionId();
        if (gtid != null) {
            temp = Utility.getDump(gtid, 0, gtid.length, "", "", true);
            if (temp.length() > 0) {
                gtidString = temp;
            }
        }

        String bqString;
        StringBuilder xidBuf = new StringBuilder(128);
        if (includeBQ) {
            bqString = "00";
            byte[] bq = xid.getBranchQualifier();
            if (bq != null) {
                temp = Utility.getDump(bq, 0, bq.length, "", "", true);
                if (temp.length() > 0) {
                    bqString = temp;
                }
            }

            xidBuf.append(formatIdString).append('.').append(gtidString).append('.')
                    .append(bqString);
        } else {
            xidBuf.append(formatIdString).append('.').append(gtidString);
        }

        return xidBuf.toString();
    }


    /**
     * Converts XidHexString to XID
     *
     * @param xidHex String that represents an instance of XID
     * @return XID instance that is represented by the String
     */
    public static Xid getXidFromXidHexString(String xidHex) {
        if (xidHex == null)
            return null;
        StringTokenizer tokenizer = new StringTokenizer(xidHex, ".");
        byte[] gtid;
        byte[] bq;

        int formatId;
        if (tokenizer.hasMoreTokens()) {
            try {
                formatId = Integer.parseUnsignedInt(tokenizer.nextToken(), 16);
            } catch (NumberFormatException nfe) {
                return null;
            }

            if (tokenizer.hasMoreTokens()) {
                gtid = Utility.getBytes(tokenizer.nextToken());
                if (gtid == null) {
                    return null;
                }
                if (tokenizer.hasMoreTokens()) {
                    bq = Utility.getBytes(tokenizer.nextToken());
                    if (bq == null) {
                        return null;
                    }
                    return new XidImpl(gtid, bq, formatId);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Converts xid to string form
     *
     * @param xid specified Xid
     * @return a TMAX-style String representation of a Xid
     */
    private static String getTmaxXidString(Xid xid) {
        String gtidString = Utility.getDumpWoSpace(xid.getGlobalTransactionId(), 0, TMAX_SINGLE_GTID_LENGTH);
        gtidString = removeFrontPaddingFromHex(gtidString);

        String gtid2String = Utility.getDumpWoSpace(xid.getGlobalTransactionId(), TMAX_SINGLE_GTID_LENGTH, TMAX_SINGLE_GTID_LENGTH);
        gtid2String = removeFrontPaddingFromHex(gtid2String);

        String bqString = Utility.getDumpWoSpace(xid.getBranchQualifier());
        bqString = removeFrontPaddingFromHex(bqString);
        int formatId = xid.getFormatId();

        StringBuilder xidBuf = new StringBuilder();
        xidBuf.append(gtidString);
        xidBuf.append('-');
        xidBuf.append(gtid2String);
        xidBuf.append('-');
        xidBuf.append(bqString);
        xidBuf.append(':');
        xidBuf.append(formatId);

        return xidBuf.toString();
    }


    /**
     * This method removes padding of hex-String.
     * it means that it will remove only the prefix of '0'.
     * If there is no hex value, result will be zero.
     *
     * @param string input string
     * @return Removed zero string
     */
    public static String removeFrontPaddingFromHex(String string) {
        int fIndex = 0;
        for (int sLength = string.length(); fIndex < sLength; fIndex++) {
            if (string.charAt(fIndex) != '0') {
                break;
            }
        }
        if (fIndex == string.length()) {
            return ZERO;
        } else if (fIndex > 0) {
            return string.substring(fIndex);
        }
        return string;
    }


    public static Xid[] convertXids(Xid[] xids) {
        Xid[] xidImpls = new XidImpl[xids.length];
        for (int i = 0; i < xids.length; i++) {
            Xid xid = xids[i];
            xidImpls[i] = new XidImpl(xid);
        }
        return xidImpls;
    }

    public static String getXAErrorCode(int i) {
        switch (i) {
            case XAException.XA_RDONLY:
                return "error code : " + i + ", XA_RDONLY, The transaction branch was read-only " +
                        "and has been committed.";

            case XAException.XAER_ASYNC:
                return "error code : " + i + ", XAER_ASYNC, There is an asynchronous operation already " +
                        "outstanding.";

            case XAException.XAER_RMERR:
                return "error code : " + i + ", XAER_RMERR, A resource manager error has occurred in the " +
                        "transaction branch.";

            case XAException.XAER_NOTA:
                return "error code : " + i + ", XAER_NOTA, The XID is not valid.";

            case XAException.XAER_INVAL:
                return "error code : " + i + ", XAER_INVAL, Invalid arguments were given.";

            case XAException.XAER_PROTO:
                return "error code : " + i + ", XAER_PROTO, Routine was invoked in an improper context.";

            case XAException.XAER_RMFAIL:
                return "error code : " + i + ", XAER_RMFAIL, Resource manager is unavailable.";

            case XAException.XA_RETRY:
                return "error code : " + i + ", XA_RETRY, Routine returned with no effect and may be reissued.";

            case XAException.XAER_DUPID:
                return "error code : " + i + ", XAER_DUPID, The XID already exists.";

            case XAException.XAER_OUTSIDE:
                return "error code : " + i + ", XAER_OUTSIDE, The resource manager is doing work " +
                        "outside a global transaction.";

            case XAException.XA_HEURCOM:
                return "error code : " + i + ", XA_HEURCOM, The transaction branch has been heuristically committed.";

            case XAException.XA_HEURRB:
                return "error code : " + i + ", XA_HEURRB, The transaction branch has been heuristically rolled back.";

            case XAException.XA_HEURMIX:
                return "error code : " + i + ", XA_HEURMIX, The transaction branch has been heuristically committed and rolled back.";

            case XAException.XA_HEURHAZ:
                return "error code : " + i + ", XA_HEURHAZ, The transaction branch may have been heuristically completed.";

            case XAException.XA_NOMIGRATE:
                return "error code : " + i + ", XA_NOMIGRATE, Resumption must occur where the suspension occurred.";

            case XAException.XA_RBROLLBACK:
                return "error code : " + i + ", XA_RBROLLBACK, Indicates that the rollback was caused by an unspecified reason.";

            case XAException.XA_RBCOMMFAIL:
                return "error code : " + i + ", XA_RBCOMMFAIL, Indicates that the rollback was caused by a communication failure.";

            case XAException.XA_RBDEADLOCK:
                return "error code : " + i + ", XA_RBDEADLOCK, A deadlock was detected.";

            case XAException.XA_RBINTEGRITY:
                return "error code : " + i + ", XA_RBINTEGRITY, A condition that violates the integrity of the resource was detected.";

            case XAException.XA_RBOTHER:
                return "error code : " + i + ", XA_RBOTHER, The resource manager rolled back the " +
                        "transaction branch for a reason not on this list.";

            case XAException.XA_RBPROTO:
                return "error code : " + i + ", XA_RBPROTO, A protocol error occurred in the resource manager.";

            case XAException.XA_RBTIMEOUT:
                return "error code : " + i + ", XA_RBTIMEOUT, A transaction branch took too long.";

            case XAException.XA_RBTRANSIENT:
                return "error code : " + i + ", XA_RBTRANSIENT, May retry the transaction branch" +
                        ". or XA_RBEND, The inclusive upper bound of the rollback error code.";

            default:
                return "error code : " + i + ", Unknown XAException error code";
        }
    }
}
