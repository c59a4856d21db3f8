package jeus.transaction;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.util.XidToString;

/**
 * An XA resource for the tests. It records the calls it gets in {@link #calls}
 * ("rm call"), votes {@link #vote} at prepare (an XA_RB* code refuses), can fail its
 * commit with {@link #commitError}, and keeps the prepared branches of its resource
 * manager in a file under the directory named by the system property test.xa.dir
 * (else in memory), so that they outlive a TM restart or a JVM.
 */
public class TestXAResource implements XAResource {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private static final Set<String> memory = Collections.synchronizedSet(new HashSet<>());

	public final String rm;
	public int vote = XA_OK;
	public int commitError;
	private int timeout;

	public TestXAResource(String rm) {
		this.rm = rm;
	}

	public static List<String> calls(String rm) {
		List<String> l = new ArrayList<>();
		synchronized (calls) {
			for (String c : calls)
				if (c.startsWith(rm + " "))
					l.add(c.substring(rm.length() + 1));
		}
		return l;
	}

	private void record(String call) {
		calls.add(rm + " " + call);
	}

	public void start(Xid xid, int flags) {
		record(flags == TMJOIN ? "join" : flags == TMRESUME ? "resume" : "start");
	}

	public void end(Xid xid, int flags) {
		record(flags == TMSUSPEND ? "suspend" : flags == TMFAIL ? "fail" : "end");
	}

	public int prepare(Xid xid) throws XAException {
		record("prepare");
		if (vote >= XAException.XA_RBBASE && vote <= XAException.XA_RBEND)
			throw new XAException(vote);
		if (vote == XA_OK)
			store(xid, true);
		return vote;
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		record(onePhase ? "commit1" : "commit");
		if (commitError != 0)
			throw new XAException(commitError);
		store(xid, false);
	}

	public void rollback(Xid xid) {
		record("rollback");
		store(xid, false);
	}

	public void forget(Xid xid) {
		record("forget");
		store(xid, false);
	}

	public Xid[] recover(int flag) {
		if ((flag & TMSTARTRSCAN) == 0)
			return new Xid[0];
		List<Xid> l = new ArrayList<>();
		for (String s : prepared(rm))
			l.add(XidToString.getXidFromXidHexString(s));
		return l.toArray(new Xid[0]);
	}

	public boolean isSameRM(XAResource other) {
		return other instanceof TestXAResource && rm.equals(((TestXAResource) other).rm);
	}

	public int getTransactionTimeout() {
		return timeout;
	}

	public boolean setTransactionTimeout(int seconds) {
		timeout = seconds;
		return true;
	}

	/** The branches of resource manager rm that are prepared and not yet completed. */
	public static synchronized Set<String> prepared(String rm) {
		Set<String> s = new HashSet<>();
		Path f = file(rm);
		try {
			if (f == null) {
				for (String m : memory)
					if (m.startsWith(rm + " "))
						s.add(m.substring(rm.length() + 1));
			} else if (Files.exists(f)) {
				s.addAll(Files.readAllLines(f));
				s.remove("");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return s;
	}

	private synchronized void store(Xid xid, boolean add) {
		String x = XidToString.getXidString(xid);
		Path f = file(rm);
		if (f == null) {
			if (add) memory.add(rm + " " + x); else memory.remove(rm + " " + x);
			return;
		}
		Set<String> s = prepared(rm);
		if (add) s.add(x); else s.remove(x);
		try {
			Files.write(f, s);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Path file(String rm) {
		String dir = System.getProperty("test.xa.dir");
		return dir == null ? null : Path.of(dir, rm);
	}

	/** The factory a host data source would register: it gives a resource of the same RM. */
	public static class Factory implements XAResourceFactory {
		private static final long serialVersionUID = 1L;
		final String rm;

		public Factory(String rm) {
			this.rm = rm;
		}

		public XAResource getXAResource() {
			return new TestXAResource(rm);
		}

		public void close(XAResource r) {
		}

		public String toString() {
			return "TestXAResource.Factory(" + rm + ")";
		}
	}
}
