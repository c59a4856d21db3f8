/*
 * Runs transactions across two real TMs. This JVM initialises TMServer as the root with its log in
 * a temporary directory, and startSub forks a TMProcess as the sub, waiting for its READY line.
 * Tests drive the sub with line commands over its pipe (work, calls, info, register, exit) and
 * read tagged answers through answer, which echoes untagged lines and fails on ERROR. Outcomes at
 * the sub are polled with eventually because the root's frames to it get no reply.
 */
package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.transaction.collector.LocalXACommitResponseCollector;
import jeus.transaction.collector.PrepareResponseCollector;
import jeus.transaction.logging.CoordinatorXAResourceFactory;
import jeus.transaction.root.CoordinatorResource;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.util.NetworkAddressTranslation;
import jeus.util.Serializer;

/**
 * A transaction carried between two TM servers as the host's remote calls carry it: this JVM is the
 * root's TM, a forked {@link TMProcess} the sub's; the context bytes travel over its pipe.
 */
class DistributedTest {
	static final String NAT_FROM = "203.0.113.10";
	static final Path dir;
	static {
		try {
			// A fresh directory per run holds both TMs' logs, the shared XA call records and the
			// address-mapping file.
			dir = Files.createTempDirectory("dtx");
			Files.createDirectories(dir.resolve("xa"));
			// the example address of NetworkAddressTranslation.main; nothing listens there
			Files.writeString(dir.resolve("nat.properties"), NAT_FROM + "=" + InetAddress.getLoopbackAddress().getHostAddress() + "\n");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("test.xa.dir", dir.resolve("xa").toString());
		// A 4000 ms commit timeout for the root; the hanging-sub recovery test depends on the
		// sub's answer not arriving within it.
		System.setProperty("jeus.tm.committo", "4000");
		System.setProperty("jeus.tm.net.address-mapping-properties", dir.resolve("nat.properties").toString());
	}

	static final TransactionManagerImpl tm = new TransactionManagerImpl();
	static ForkedJVM sub;

	@BeforeAll
	static void start() throws Exception {
		TMServer.init("root", TMServerTest.freePort(), dir.resolve("rootlog").toString());
		sub = startSub(TMServerTest.freePort());
	}

	static ForkedJVM startSub(int port, String... props) throws Exception {
		// Every sub gets the same XA directory as this JVM, which lets TestXAResource.prepared
		// here see what a sub prepared. Its 2000 ms prepare timeout is shorter than the 4000 ms
		// delay in the prepared-timer test.
		List<String> p = new ArrayList<>(List.of("-Dtest.xa.dir=" + dir.resolve("xa"), "-Djeus.tm.preparedto=2000"));
		p.addAll(List.of(props));
		// The log directory is named after the port, so a sub restarted on the same port reuses
		// its predecessor's log; the recovery test depends on that.
		ForkedJVM j = new ForkedJVM(TMProcess.class, p, String.valueOf(port), "sub" + port, dir.resolve("sublog" + port).toString());
		j.expect("READY");
		return j;
	}

	@AfterAll
	static void stop() throws Exception {
		sub.send("exit");
		sub.waitFor(30);
		TMServer.shutdown();
	}

	@AfterEach
	void dissociate() {
		// Clears the context after each test so that a transaction left on the test thread does
		// not carry over into the next test.
		TMServer.disconnectContext();
	}

	/** The remote call: the context goes to the sub, which works in it; its reply context comes back. */
	static void call(ForkedJVM j, String rm, int vote, String... words) throws Exception {
		String ctx = HexFormat.of().formatHex(ContextSenderReceiver.getPropagationContext());
		j.send("work " + ctx + " " + rm + " " + vote + (words.length > 0 ? " " + String.join(" ", words) : ""));
		// The sub's reply context is read back on this thread, which is how the reply reassociates
		// the root.
		ContextSenderReceiver.readTMCtx(HexFormat.of().parseHex(answer(j, "CTX")));
	}

	static String answer(ForkedJVM j, String prefix) throws Exception {
		for (;;) {
			// An empty prefix takes whichever line comes next; the loop does the matching itself.
			String l = j.expect("");
			if (l.startsWith(prefix + " "))
				return l.substring(prefix.length() + 1);
			if (l.startsWith("ERROR"))
				fail(l);
			System.out.println("[forked] " + l);
		}
	}

	/** What rm got ("start"/"end" left out), in this JVM (j null) or the sub's. */
	static String calls(ForkedJVM j, String rm) throws Exception {
		List<String> l;
		if (j == null) {
			l = TestXAResource.calls(rm);
		} else {
			j.send("calls " + rm);
			String a = answer(j, "CALLS");
			// Parses the list's toString form back. "[]" is handled apart because splitting an
			// empty string yields one empty element rather than none.
			l = a.equals("[]") ? List.of() : Arrays.asList(a.substring(1, a.length() - 1).split(", "));
		}
		return l.stream().filter(c -> !c.equals("start") && !c.equals("end")).toList().toString();
	}

	/** Waits (bounded) until rm has got expected: the frames from the root to the sub are one-way. */
	static void eventually(ForkedJVM j, String rm, String expected) throws Exception {
		String got = calls(j, rm);
		// Polls up to 150 times 100 ms apart, about 15 seconds, then reports the last value seen.
		for (int i = 0; i < 150 && !got.equals(expected); i++) {
			Thread.sleep(100);
			got = calls(j, rm);
		}
		assertEquals(expected, got, rm);
	}

	static TMInfo info(ForkedJVM j) throws Exception {
		j.send("info");
		return new TMInfo(HexFormat.of().parseHex(answer(j, "INFO")), 0);
	}

	// ---------------------------------------------------------------- propagation

	@Test
	void propagationRegistersTheSubAtTheRootAndTheReplyReassociatesTheRoot() throws Exception {
		tm.begin();
		RootCoordinator root = (RootCoordinator) TMServer.getCoordinator();
		Serializer ser = new Serializer(); // the context as an object, as a host's remote call may carry it
		// A freshly begun root's context, sent through object serialization, still asks the
		// receiving TM to register with the root.
		assertTrue(((PropagationContext) ser.deserializeWithCNFE(ser.serialize(root.getPropagationContext(new HashMap<>())))).needToRootRegister());
		call(sub, "p1", XAResource.XA_OK);
		assertSame(root, TMServer.getCoordinator());
		ServerContextSenderReceiver.checkTransaction(); // at the root's own TM: nothing to wait for
		assertEquals(2, root.getNumResources(), "the sub is registered with the root");
		assertTrue(Arrays.stream(TMServer.getLogManager().getCurrentXAResourceInfo())
				.anyMatch(r -> r.getResourceReference() instanceof CoordinatorXAResourceFactory), "jeusres has the sub's factory");
		tm.rollback();
		eventually(sub, "p1", "[rollback]");
	}

	// ---------------------------------------------------------------- distributed 2PC

	@Test
	void twoPhaseCommitSpansBothTMs() throws Exception {
		tm.begin();
		tm.getTransaction().enlistResource(new TestXAResource("c0"));
		call(sub, "c1", XAResource.XA_OK);
		tm.commit();
		assertEquals("[prepare, commit]", calls(null, "c0"));
		eventually(sub, "c1", "[prepare, commit]");
	}

	@Test
	void aSubVotingRollbackRollsBothBackAndAReadOnlySubIsDropped() throws Exception {
		tm.begin();
		tm.getTransaction().enlistResource(new TestXAResource("r0"));
		call(sub, "r1", XAException.XA_RBROLLBACK);
		// The sub's rollback vote makes the whole commit fail, and the local resource r0 is rolled
		// back after its prepare.
		assertThrows(RollbackException.class, tm::commit);
		assertEquals("[prepare, rollback]", calls(null, "r0"));
		eventually(sub, "r1", "[prepare, rollback]");

		tm.begin();
		tm.getTransaction().enlistResource(new TestXAResource("o0"));
		call(sub, "o1", XAResource.XA_RDONLY);
		tm.commit();
		assertEquals("[prepare, commit]", calls(null, "o0"));
		// A read-only vote drops the sub from the second phase, so o1 sees only prepare.
		eventually(sub, "o1", "[prepare]");
	}

	@Test
	void aSubRegisteredWithoutFix2GetsBeforeCompletionThenPrepare() throws Exception {
		try (ForkedJVM old = startSub(TMServerTest.freePort(), "-Djeus.tm.forcedReg=false")) {
			TMInfo oldTm = info(old);
			tm.begin();
			tm.getTransaction().enlistResource(new TestXAResource("f0"));
			// as the link's worker does for a frame 1 without the fix2 flag
			TMServer.getLinkManager().getSubCoordinatorProxy().registerResource(ThreadContexts.getAssociatedTransactionID().getLTID(), oldTm, false, false);
			call(old, "f1", XAResource.XA_OK, "sync"); // registers on its first resource
			tm.commit();
			assertEquals("[prepare, commit]", calls(null, "f0"));
			eventually(old, "f1", "[before, prepare, commit, after3]");
		}
	}

	@Test
	void aLateVoteOrAnEarlierRollbackDoesNotCountAsCommit() throws Exception {
		PrepareResponseCollector p = new PrepareResponseCollector();
		p.setTotalNum(1);
		Vector<?> prepared = p.getPreparedList(999999L); // the root is done waiting for votes
		// The vote arrives after the list was taken, so it must not add this TM to it.
		p.received(info(sub), (byte) 0); // the late sub is rolled back
		assertEquals(List.of(), prepared);

		LocalXACommitResponseCollector l = new LocalXACommitResponseCollector();
		l.setTotalNum(2);
		l.received(false);
		l.received(true);
		// With two answers expected, one false then one true still yields 1, so a later success
		// does not turn an earlier failure into a commit.
		assertEquals(1, l.waiting(0));
	}

	// ---------------------------------------------------------------- last resource, flush, prepared timer

	@Test
	void aLastResourceOnTheSubIsCommittedInOnePhaseBeforeTheOthers() throws Exception {
		tm.begin();
		tm.getTransaction().enlistResource(new TestXAResource("l0"));
		call(sub, "l1", XAResource.XA_OK, "local");
		tm.commit();
		// The sub's last resource records its calls under its name with an -L suffix and gets a
		// single one-phase commit, while l1 goes through both phases.
		eventually(sub, "l1-L", "[commit1]");
		eventually(sub, "l1", "[prepare, commit]");
	}

	@Test
	void aFlushFromEitherSideReachesTheSynchronizationsOfBoth() throws Exception {
		tm.begin();
		tm.getTransaction().registerSynchronization(new TMProcess.Sync("s0"));
		call(sub, "s1", XAResource.XA_OK, "sync");
		// This call asks for the flush from the sub's side; s1 is already registered by the
		// previous call.
		call(sub, "s2", XAResource.XA_OK, "flush"); // asked by the sub, once it is registered
		assertEquals("[flush]", calls(null, "s0"));
		assertEquals("[flush]", calls(sub, "s1"));
		((TransactionImpl) tm.getTransaction()).flush();
		assertEquals("[flush, flush]", calls(null, "s0"));
		assertEquals("[flush, flush]", calls(sub, "s1"));
		tm.rollback();
	}

	@Test
	void aPreparedSubWithAPendingLastResourceRollsBackWhenItsTimerRunsOut() throws Exception {
		tm.begin();
		tm.getTransaction().enlistResource(new TestXAResource("t0") {
			public int prepare(javax.transaction.xa.Xid xid) throws XAException {
				try {
					// Holding up the root's prepare past the sub's 2000 ms prepare timeout lets
					// the sub's timer decide first: both of its resources roll back and the commit
					// fails.
					Thread.sleep(4000); // longer than the sub's jeus.tm.preparedto
				} catch (InterruptedException e) {
					throw new XAException(XAException.XAER_RMFAIL);
				}
				return super.prepare(xid);
			}
		});
		call(sub, "t1", XAResource.XA_OK, "local");
		assertThrows(RollbackException.class, tm::commit);
		eventually(sub, "t1-L", "[rollback]");
		eventually(sub, "t1", "[prepare, rollback]");
	}

	// ---------------------------------------------------------------- recovery across TMs

	@Test
	void aSubLeftPreparedIsCommittedByTheRootsRecoveryWhenItRestarts() throws Exception {
		int port = TMServerTest.freePort();
		ForkedJVM b = startSub(port);
		try {
			b.send("register x1");
			b.expect("OK");
			tm.begin();
			tm.getTransaction().enlistResource(new TestXAResource("x0"));
			call(b, "x1", XAResource.XA_OK, "hang");
			// hang keeps the sub from answering; after the 4000 ms commit timeout the root reports
			// HeuristicMixedException while x1 stays prepared.
			assertThrows(HeuristicMixedException.class, tm::commit); // the sub's answer did not come in jeus.tm.committo
			assertEquals(1, TestXAResource.prepared("x1").size());
		} finally {
			b.close();
		}
		b.waitFor(30);
		// Restarting on the same port brings back the same log, and the root's recovery then
		// commits x1. The loop waits up to 300 times 100 ms for the prepared set to empty.
		try (ForkedJVM b2 = startSub(port)) {
			for (int i = 0; i < 300 && !TestXAResource.prepared("x1").isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(Set.of(), TestXAResource.prepared("x1"));
			eventually(b2, "x1", "[commit]");
		}
	}

	@Test
	void aDecisionOrForgetOnAnXidTheSubDoesNotKnowIsAnsweredWithAnError() throws Exception {
		CoordinatorResource rsc = new CoordinatorResource(info(sub), TMServer.getTMInfo());
		// An Xid with LTID 999999 under the root's own TM, which the sub has never seen.
		Xid unknown = new XidImpl(new GTID(TMServer.getTMInfo(), 999999L).toBytes(), new byte[] { 1 });
		assertEquals(0, rsc.recover(XAResource.TMSTARTRSCAN).length);
		// The bound of 20 seconds stops a commit that never returns from hanging the run; the sub
		// is expected to answer XAER_RMFAIL for the commit and XAER_RMERR for the forget.
		XAException e = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(XAException.class, () -> rsc.commit(unknown, false)));
		assertEquals(XAException.XAER_RMFAIL, e.errorCode);
		e = assertThrows(XAException.class, () -> rsc.forget(unknown));
		assertEquals(XAException.XAER_RMERR, e.errorCode);
	}

	@Test
	void aClientContextWithAnExternalXidKeepsItsFourByteFormatId() throws Exception {
		byte[] ctx = ByteBuffer.allocate(15).put((byte) -3).putInt(0).put((byte) 3).put(new byte[] { 1, 2, 3 })
				.put((byte) 1).put((byte) 4).putInt(0x12345).array();
		ContextSenderReceiver.readTMCtx(ctx);
		// The context ends with the four-byte value 0x12345, and the external Xid must come back
		// with exactly that format id.
		assertEquals(0x12345, ThreadContexts.getAssociatedTransactionID().getExternalXid().getFormatId());
		tm.rollback();
	}

	// ---------------------------------------------------------------- NAT

	@Test
	void aLinkToATMKnownByAMappedAddressConnectsToTheMappedOneAndMainPrintsTheTable() throws Exception {
		TMInfo real = info(sub);
		// The sub's TMInfo, except that the address is the mapped-from one; getLink has to reach
		// the sub through the mapping, and the socket's id must equal the real TMInfo.
		TMInfo known = new TMInfo(InetAddress.getByName(NAT_FROM).getAddress(), real.getPort(), real.getTime(), real.getVirtualPort());
		assertEquals(real, assertTimeoutPreemptively(Duration.ofSeconds(20), () -> TMServer.getLink(known)).socketID);

		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Captures what NetworkAddressTranslation.main prints and restores System.out in finally,
		// even if main throws.
		System.setOut(new PrintStream(b, true));
		try {
			NetworkAddressTranslation.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String to = InetAddress.getLoopbackAddress().getHostAddress();
		// The expected output is one line showing the mapping and one line with the loopback
		// address it maps to.
		assertEquals(List.of("key=" + NAT_FROM + ", value=" + to, to), b.toString().lines().toList());
	}
}
