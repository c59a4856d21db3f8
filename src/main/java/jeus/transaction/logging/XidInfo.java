/*
 * Pairs an Xid with a ReferenceInfo as a serializable value whose equality and hash code depend
 * only on the Xid, so two instances with equal Xids but different ReferenceInfo count as equal.
 */
package jeus.transaction.logging;

import java.io.Serializable;

import javax.transaction.xa.Xid;

public final class XidInfo implements Serializable
{
    static final long  serialVersionUID= -152489574132872223L;

    private final Xid xid;

    private final ReferenceInfo info;

    public XidInfo(Xid xid, ReferenceInfo info)
    {
        this.xid= xid;
        this.info= info;
    }

    public final ReferenceInfo getReferenceInfo()
    {
        return info;
    }

    public final Xid getXid()
    {
        return xid;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj instanceof XidInfo)
        {
            XidInfo otherXidInfo= (XidInfo)obj;
            Xid otherXid= otherXidInfo.getXid();
            // The reference check comes first so two null Xids compare equal; a null Xid against a
            // non-null one falls through to false.
            if (xid == otherXid)
            {
                return true;
            }
            if ((xid != null) && xid.equals(otherXid))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        if (xid != null)
        {
            return xid.hashCode();
        }
        else
        {
            // A fixed hash for a null Xid keeps hashCode consistent with equals, under which all
            // null-Xid instances are equal.
            return -1;
        }
    }
}
