/*
 * Concrete Xid-keyed map backed by a ConcurrentHashMap, which gives content-based Xid keys plus
 * the atomic ConcurrentMap operations. The capacity goes straight to ConcurrentHashMap.
 */
package jeus.transaction.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.transaction.xa.Xid;

@SuppressWarnings({ "UnusedDeclaration" })
public class XidConcurrentHashMap extends AbstractXidConcurrentMap implements ConcurrentMap<Xid, Object> {

    public XidConcurrentHashMap() {
        super(new ConcurrentHashMap<XidWrapper, Object>());
    }

    public XidConcurrentHashMap(int capacity) {
        super(new ConcurrentHashMap<XidWrapper, Object>(capacity));
    }
}
