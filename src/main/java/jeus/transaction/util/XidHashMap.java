/*
 * Concrete Xid-keyed map backed by an unsynchronized HashMap. Threads that share one must guard it
 * themselves.
 */
package jeus.transaction.util;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.xa.Xid;

@SuppressWarnings({ "UnusedDeclaration" })
public class XidHashMap extends AbstractXidMap implements Map<Xid, Object> {

    public XidHashMap() {
        super(new HashMap<XidWrapper, Object>());
    }

    public XidHashMap(int capacity) {
        super(new HashMap<XidWrapper, Object>(capacity));
    }
}
