/*
 * Implements a Map keyed by Xid in which two keys match when their format id, global transaction
 * id and branch qualifier match, not when they are the same object. Each key is wrapped in an
 * XidWrapper before it reaches the backing map, and the subclass chooses whether that map is plain
 * or concurrent. The key and entry views and their iterators read through to the same backing map
 * and unwrap the stored Xid on the way out. Removing through a view or iterator therefore removes
 * from the map itself.
 */
package jeus.transaction.util;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.transaction.xa.Xid;

@SuppressWarnings({ "UnusedDeclaration" })
abstract class AbstractXidMap implements Map<Xid, Object> {
    // Shared by this class, its views and subclasses. Every key in it is an XidWrapper built from
    // a caller's Xid.
    final Map<XidWrapper, Object> xidToValueMap;
    // Built once per map, so keySet and entrySet return the same live view objects on every call.
    private final Set<Xid> keySet = new KeySet();
    private final Set<Map.Entry<Xid, Object>> entrySet = new EntrySet();

    public AbstractXidMap(Map<XidWrapper, Object> xidToValueMap) {
        this.xidToValueMap = xidToValueMap;
    }

    // A key that is not an Xid, including null, is rejected with RuntimeException instead of
    // giving null.
    public Object get(Object key) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }
        XidWrapper wrapperKey = generateXidWrapper((Xid) key);
        return xidToValueMap.get(wrapperKey);
    }

    // A null key throws NullPointerException in generateXidWrapper. The result is the value
    // previously stored under any Xid with equal contents.
    public Object put(Xid key, Object value) {
        XidWrapper wrapperKey = generateXidWrapper(key);
        return xidToValueMap.put(wrapperKey, value);
    }

    public int size() {
        return xidToValueMap.size();
    }

    public void clear() {
        xidToValueMap.clear();
    }

    public boolean isEmpty() {
        return xidToValueMap.isEmpty();
    }

    public boolean containsKey(Object key) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }
        XidWrapper wrapperKey = generateXidWrapper((Xid) key);
        return xidToValueMap.containsKey(wrapperKey);
    }

    public boolean containsValue(Object value) {
        return xidToValueMap.containsValue(value);
    }

    public Collection values() {
        return xidToValueMap.values();
    }

    public void putAll(Map<? extends Xid, ? extends Object> map) {
        for (Map.Entry<? extends Xid, ? extends Object> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public Object remove(Object key) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }
        XidWrapper wrapperKey = generateXidWrapper((Xid) key);
        return xidToValueMap.remove(wrapperKey);
    }

    public Set<Xid> keySet() {
        return keySet;
    }

    public Set<Map.Entry<Xid, Object>> entrySet() {
        return entrySet;
    }

    private class EntrySet extends AbstractSet<Map.Entry<Xid, Object>> {

        public Iterator<Map.Entry<Xid, Object>> iterator() {
            return new EntryIterator();
        }

        public int size() {
            return xidToValueMap.size();
        }

        /**
         * A match needs both the key and an equal value. For an entry whose key is not an Xid,
         * containsKey throws instead of this returning false.
         */
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry))
                return false;
            Object key = ((Map.Entry) o).getKey();
            return containsKey(key) && Objects.equals(get(key), ((Map.Entry) o).getValue());
        }

        public boolean remove(Object o) {
            if (!contains(o))
                return false;
            return (AbstractXidMap.this.remove(((Map.Entry) o).getKey())) != null;
        }

        public void clear() {
            AbstractXidMap.this.clear();
        }

    }

    private class KeySet extends AbstractSet<Xid> {

        public Iterator<Xid> iterator() {
            return new KeyIterator();
        }

        public int size() {
            return xidToValueMap.size();
        }

        public boolean contains(Object o) {
            return containsKey(o);
        }

        public boolean remove(Object o) {
            return AbstractXidMap.this.remove(o) != null;
        }

        public void clear() {
            AbstractXidMap.this.clear();
        }
    }

    // Walks the backing map's wrapper keys and hands out the Xid each wrapper holds. remove goes
    // through the backing iterator, so the entry leaves the map and iteration can continue.
    private class KeyIterator implements Iterator<Xid> {
        private Iterator<XidWrapper> i = xidToValueMap.keySet().iterator();
        private XidWrapper currentXidWrapper;

        public void remove() {
            i.remove();
        }

        public boolean hasNext() {
            return i.hasNext();
        }

        public Xid next() {
            currentXidWrapper = i.next();
            return currentXidWrapper.getXid();
        }
    }

    private class EntryIterator implements Iterator<Map.Entry<Xid, Object>> {
        private Iterator<XidWrapper> i = xidToValueMap.keySet().iterator();
        private XidWrapper currentXidWrapper;

        public void remove() {
            i.remove();
        }

        public boolean hasNext() {
            return i.hasNext();
        }

        /**
         * Each entry pairs the wrapper's Xid with a fresh lookup of its value. After that the
         * entry keeps the value it read at this point.
         */
        public Map.Entry<Xid, Object> next() {
            currentXidWrapper = i.next();
            return new XidEntry(currentXidWrapper.getXid(), xidToValueMap.get(currentXidWrapper));
        }
    }

    private class XidEntry implements Map.Entry<Xid, Object> {
        private Xid key;
        private Object value;

        public XidEntry(Xid key, Object value) {
            this.key = key;
            this.value = value;
        }

        public Xid getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Writes through under a new wrapper that equals the original key. It returns what the
         * backing map held before, which can differ from the entry's cached value.
         */
        public Object setValue(Object value) {
            this.value = value;
            return xidToValueMap.put(AbstractXidMap.generateXidWrapper(key), value);
        }

    }

    // Gives Xids content-based equality as map keys. The hash is computed once, so the wrapped
    // Xid's arrays must not change while it is a key.
    static class XidWrapper {
        private final Xid xid;
        private final int hashCode;

        public XidWrapper(Xid xid) {
            this.xid = xid;
            hashCode = getHashCode(this.xid);
        }

        public Xid getXid() {
            return xid;
        }

        public int hashCode() {
            return hashCode;
        }

        /**
         * Starts from the format id and folds in each byte of both arrays with multiplier 31,
         * skipping null arrays. For example, format id 1, global id {2} and qualifier {3} give
         * 31*1+2=33, then 31*33+3=1026. Overflow wraps.
         */
        private int getHashCode(Xid xid) {
            int hash = xid.getFormatId();

            byte[] gtId = xid.getGlobalTransactionId();
            if (gtId != null)
                for (byte b : gtId)
                    hash = 31 * hash + b;

            byte[] branchQualifier = xid.getBranchQualifier();
            if (branchQualifier != null)
                for (byte b : branchQualifier)
                    hash = 31 * hash + b;

            return hash;
        }

        /**
         * Two different Xid implementations with the same format id and equal arrays count as one
         * key. Null arrays on both sides count as equal, which fits the hash skipping them.
         */
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (obj instanceof XidWrapper) {
                Xid other = ((XidWrapper) obj).getXid();
                Xid thisObject = getXid();
                return thisObject.getFormatId() == other.getFormatId() &&
                        Arrays.equals(thisObject.getGlobalTransactionId(), other.getGlobalTransactionId()) &&
                        Arrays.equals(thisObject.getBranchQualifier(), other.getBranchQualifier());
            } else
                return false;
        }
    }

    // Every method that wraps a key passes through here. A null Xid therefore gets the same
    // NullPointerException in each of them.
    static XidWrapper generateXidWrapper(Xid xid) {
        if (xid == null) {
            throw new NullPointerException();
        }

        return new XidWrapper(xid);
    }
}
