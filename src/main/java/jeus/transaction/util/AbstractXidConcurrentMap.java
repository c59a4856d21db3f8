/*
 * Adds the atomic ConcurrentMap operations to the Xid-keyed map. Each one wraps the Xid in an
 * XidWrapper and forwards to the backing map, so the atomicity comes from that map. The
 * constructor only accepts a ConcurrentMap, which is why each method can cast the inherited field
 * back to ConcurrentMap.
 */
package jeus.transaction.util;

import java.util.concurrent.ConcurrentMap;

import javax.transaction.xa.Xid;

@SuppressWarnings({ "UnusedDeclaration" })
abstract class AbstractXidConcurrentMap extends AbstractXidMap implements ConcurrentMap<Xid, Object> {

    public AbstractXidConcurrentMap(ConcurrentMap<XidWrapper, Object> xidToValueMap) {
        super(xidToValueMap);
    }

    public Object putIfAbsent(Xid key, Object value) {
        XidWrapper wrapperKey = generateXidWrapper(key);
        return ((ConcurrentMap<XidWrapper, Object>) xidToValueMap).putIfAbsent(wrapperKey, value);
    }

    // This overload takes an Object key, so a key that is not an Xid is rejected with
    // RuntimeException before wrapping. A null key fails that same check.
    public boolean remove(Object key, Object value) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }
        XidWrapper wrapperKey = generateXidWrapper((Xid) key);
        return ((ConcurrentMap<XidWrapper, Object>) xidToValueMap).remove(wrapperKey, value);
    }

    public boolean replace(Xid key, Object oldValue, Object newValue) {
        XidWrapper wrapperKey = generateXidWrapper(key);
        return ((ConcurrentMap<XidWrapper, Object>) xidToValueMap).replace(wrapperKey, oldValue, newValue);
    }

    public Object replace(Xid key, Object value) {
        XidWrapper wrapperKey = generateXidWrapper(key);
        return ((ConcurrentMap<XidWrapper, Object>) xidToValueMap).replace(wrapperKey, value);
    }
}
