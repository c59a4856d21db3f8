/*
 * Implements a Map keyed by Xid that stores each entry under the string form from
 * XidToString.getXidString. Two Hashtables share that string key: one holds the value, the other
 * the Xid itself, so key iteration can return real Xids. Mutating methods update both tables while
 * holding this object's monitor. getByString and getXidByString look up by the string directly.
 * The key and entry views are created lazily and iterate over the Xid table.
 */
package jeus.transaction.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.transaction.xa.Xid;

public class XidHashTable implements Map {
    /**
     * Maps the Xid string to its value. Size, emptiness and value queries read only this table.
     */
    private final Map strToValueTable;
    /**
     * Maps the Xid string to the last Xid put under it. put, remove, clear and the iterators'
     * remove keep it in step with the value table.
     */
    private final Map strToXidTable;
    private transient volatile Set keySet = null;
    private transient volatile Set entrySet = null;

    public XidHashTable(int capacity) {
        this.strToValueTable = new Hashtable(capacity);
        this.strToXidTable = new Hashtable(capacity);
    }

    public XidHashTable() {
        this.strToValueTable = new Hashtable();
        this.strToXidTable = new Hashtable();
    }

    /**
     * Two Xids with the same string form share one entry. A key that is not an Xid, or null,
     * throws RuntimeException.
     */
    public synchronized Object get(Object key) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }

        Xid xid = (Xid) key;
        String strkey = XidToString.getXidString(xid);
        return strToValueTable.get(strkey);
    }

    /**
     * Holding the monitor across both writes keeps other synchronized callers from seeing only one
     * table updated. The Xid table keeps the latest Xid object for the string.
     */
    public synchronized Object put(Object key, Object value) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }

        Xid xid = (Xid) key;
        String keystr = XidToString.getXidString(xid);

        strToXidTable.put(keystr, xid);
        return strToValueTable.put(keystr, value);
    }

    public synchronized int size() {
        return strToValueTable.size();
    }

    public synchronized void clear() {
        strToValueTable.clear();
        strToXidTable.clear();
    }

    public synchronized boolean isEmpty() {
        return strToValueTable.isEmpty();
    }

    public synchronized boolean containsKey(Object key) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }

        Xid xid = (Xid) key;
        String keystr = XidToString.getXidString(xid);
        return strToValueTable.containsKey(keystr);
    }

    public synchronized boolean containsValue(Object value) {
        return strToValueTable.containsValue(value);
    }

    public synchronized Collection values() {
        return strToValueTable.values();
    }

    /**
     * The whole copy runs under one lock, so other synchronized callers see it all at once. Each
     * entry still goes through put and its key check.
     */
    public synchronized void putAll(Map map) {
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    public synchronized Object remove(Object key) {
        if (!(key instanceof Xid)) {
            throw new RuntimeException("This table supports only Xid-type key");
        }

        Xid xid = (Xid) key;
        String keystr = XidToString.getXidString(xid);
        strToXidTable.remove(keystr);
        return strToValueTable.remove(keystr);
    }

    /**
     * Lookup by a string the caller already computed, without needing the Xid.
     */
    public synchronized Object getByString(String key) {
        return strToValueTable.get(key);
    }

    public synchronized Object getXidByString(String key) {
        return strToXidTable.get(key);
    }

    /**
     * Created on first use. The field is volatile so other threads see the view once it is
     * assigned.
     */
    public Set keySet() {
        if (keySet == null) {
            keySet = new XidHashTable.KeySet();
        }
        return keySet;
    }

    public Set entrySet() {
        if (entrySet == null) {
            entrySet = new XidHashTable.EntrySet();
        }
        return entrySet;
    }

    private class EntrySet extends AbstractSet {

        public Iterator iterator() {
            return new XidHashTable.EntryIterator();
        }

        public int size() {
            return strToValueTable.size();
        }

        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry))
                return false;
            Object key = ((Map.Entry) o).getKey();
            return containsKey(key) && Objects.equals(get(key), ((Map.Entry) o).getValue());
        }

        /**
         * The check and the removal run under one lock, so the pair cannot change between them.
         */
        public boolean remove(Object o) {
            synchronized (XidHashTable.this) {
                if (!contains(o))
                    return false;
                return (XidHashTable.this.remove(((Map.Entry) o).getKey())) != null;
            }
        }

        public void clear() {
            XidHashTable.this.clear();
        }

    }

    private class KeySet extends AbstractSet {

        public Iterator iterator() {
            return new XidHashTable.KeyIterator();
        }

        public int size() {
            return strToValueTable.size();
        }

        public boolean contains(Object o) {
            return containsKey(o);
        }

        public boolean remove(Object o) {
            return XidHashTable.this.remove(o) != null;
        }

        public void clear() {
            XidHashTable.this.clear();
        }
    }

    private class KeyIterator implements Iterator {
        private Iterator i = strToXidTable.keySet().iterator();
        private Object currentXidStr;

        /**
         * Deletes the value stored under the string last returned by next. It then removes the key
         * through the iterator, so both tables stay in step.
         */
        public void remove() {
            synchronized (XidHashTable.this) {
                strToValueTable.remove(currentXidStr);
                // remove through the iterator so that iteration can continue
                i.remove();
            }
        }

        public boolean hasNext() {
            return i.hasNext();
        }

        public Object next() {
            currentXidStr = i.next();
            return strToXidTable.get(currentXidStr);
        }
    }

    private class EntryIterator implements Iterator {
        private Iterator i = strToXidTable.keySet().iterator();
        private Object currentXidStr;

        public void remove() {
            synchronized (XidHashTable.this) {
                strToValueTable.remove(currentXidStr);
                // remove through the iterator so that iteration can continue
                i.remove();
            }
        }

        public boolean hasNext() {
            return i.hasNext();
        }

        /**
         * The entry carries the string key, so setValue can write back without recomputing it from
         * the Xid.
         */
        public Object next() {
            currentXidStr = i.next();
            return new XidHashTable.XidEntry(strToXidTable.get(currentXidStr), strToValueTable.get(currentXidStr), currentXidStr);
        }
    }

    private class XidEntry implements Map.Entry {
        private Object key;
        private Object value;
        private Object xidStr;

        public XidEntry(Object key, Object value, Object xidStr) {
            this.key = key;
            this.value = value;
            this.xidStr = xidStr;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Writes straight to the value table by string without taking this object's lock. It
         * returns the table's previous value, not the cached one.
         */
        public Object setValue(Object value) {
            this.value = value;
            return strToValueTable.put(xidStr, value);
        }

    }
}
