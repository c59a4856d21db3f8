/*
 * Drives this TM as a participant in transactions begun elsewhere. Each test calls importTx to
 * take in a new foreign transaction with one TestXAResource enlisted. It then plays the superior
 * on the returned Resource and checks the XA calls that TestXAResource records under that
 * resource's name. Every test uses its own names (in1 to in6), so the recorded calls of one test
 * never mix with another's. One TMServer, started in start() on a free port with a temporary log
 * directory, serves every test in the class.
 */
package jeus.transaction.ots;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.xa.XAException;

import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.TMServer;
import jeus.transaction.TestXAResource;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.Vote;
import org.omg.CosTransactions.otid_t;

/** This TM as a Resource of a foreign OTS transaction imported with its OTSXid (context -3). */
class OtsInboundTest {
	static {
		// Set in the static initializer, when the class loads, so the value is already present
		// before start() calls TMServer.init.
		System.setProperty("jeus.tm.ots.decisionTO", "1500");
	}
	/**
	 * Shared counter that supplies the last four bytes of every imported tid.
	 */
	static final AtomicInteger seq = new AtomicInteger();
	static ORB orb;

	@BeforeAll
	static void start() throws Exception {
		int port = ForeignOts.freePort();
		TMServer.init("otsin", port, Files.createTempDirectory("tmlog").toString());
		orb = ForeignOts.orbForTests();
	}

	@AfterAll
	static void stop() {
		TMServer.shutdown();
		Configuration.shutdown();
	}

	/** What the host does when a call comes with a foreign OTS context: import it, do the work, make its Resource. */
	static ResourceImpl importTx(TestXAResource xa) throws Exception {
		return importTx(xa, ForeignOts.recoveryCoordinator(orb));
	}

	static ResourceImpl importTx(TestXAResource xa, RecoveryCoordinator rc) throws Exception {
		// 12 bytes: an 8-byte nanoTime followed by a 4-byte sequence number. For example, the
		// third import ends in 00 00 00 03. The sequence keeps two imports made in the same
		// nanosecond distinct.
		byte[] tid = ByteBuffer.allocate(12).putLong(System.nanoTime()).putInt(seq.incrementAndGet()).array();
		// The OTS otid_t fields are formatID, bqual_length and tid. A bqual_length of 4 makes the
		// trailing sequence bytes the branch qualifier.
		otid_t otid = new otid_t(0x4f54, 4, tid);
		// Context fields: timeout 0, a current TransIdentity with no coordinator or terminator, no
		// parents, and an empty Any as implementation-specific data.
		OTSXid xid = new OTSXid(new PropagationContext(0, new TransIdentity(null, null, otid), new TransIdentity[0], Configuration.getORB().create_any()));
		// Order matters: the context is received first, the XA resource is enlisted while that
		// context is current, and only then is the thread disconnected, as happens around an
		// incoming call.
		ContextSenderReceiver.contextPropagated(new byte[] { -3, 0, 0, 0, 0 }, xid);
		TMServer.getCoordinator().getTransaction().enlistResource(xa);
		TMServer.disconnectContext();
		// Built from the same xid after the thread is disconnected, so calls on its object reach
		// the transaction the XA resource joined.
		ResourceImpl rsc = new ResourceImpl(xid);
		rsc.setRecoveryCoordinator(rc);
		return rsc;
	}

	/**
	 * Math.max keeps n larger than the list legal: with one recorded call and n = 2, the whole
	 * list is returned.
	 */
	static List<String> last(String rm, int n) {
		List<String> l = TestXAResource.calls(rm);
		return l.subList(Math.max(0, l.size() - n), l.size());
	}

	@Test
	void prepareThenCommitOrRollbackAndOnePhaseReachTheRoot() throws Exception {
		Resource r = importTx(new TestXAResource("in1")).object();
		assertEquals(Vote.VoteCommit, r.prepare());
		assertEquals(1, TestXAResource.prepared("in1").size());
		r.commit();
		assertEquals(List.of("prepare", "commit"), last("in1", 2));
		assertTrue(TestXAResource.prepared("in1").isEmpty());

		// A fresh import for each case, because the previous transaction has already completed.
		r = importTx(new TestXAResource("in2")).object();
		assertEquals(Vote.VoteCommit, r.prepare());
		r.rollback();
		assertEquals(List.of("prepare", "rollback"), last("in2", 2));

		// One-phase commit without a prepare should produce only the single "commit1" XA call.
		importTx(new TestXAResource("in3")).object().commit_one_phase();
		assertEquals(List.of("commit1"), last("in3", 1));

		TestXAResource no = new TestXAResource("in4");
		// A rollback vote from the XA resource at prepare must come back to the superior as
		// VoteRollback.
		no.vote = XAException.XA_RBROLLBACK;
		assertEquals(Vote.VoteRollback, importTx(no).object().prepare());
	}

	@Test
	void withoutDecisionTheTimerAsksTheSuperior() throws Exception {
		ForeignOts.calls.clear();
		// The answer the superior's recovery coordinator will give once it is asked.
		ForeignOts.status = Status.StatusCommitted;
		Resource r = importTx(new TestXAResource("in5")).object();
		assertEquals(Vote.VoteCommit, r.prepare());
		// The test never sends commit itself. It polls for up to 100 × 100 ms = 10 s for the TM to
		// commit on its own.
		for (int i = 0; i < 100 && !TestXAResource.calls("in5").contains("commit"); i++)
			Thread.sleep(100);
		assertEquals(List.of("prepare", "commit"), last("in5", 2));
		// Exactly one call to the recovery coordinator is expected.
		assertEquals(List.of("replay true"), ForeignOts.calls);
	}

	@Test
	void heuristicOutcomeIsReportedThenForgotten() throws Exception {
		TestXAResource xa = new TestXAResource("in6");
		// Prepare succeeds, but commit fails on the resource, so the outcome turns heuristic.
		xa.commitError = XAException.XAER_RMFAIL;
		ResourceImpl rsc = importTx(xa);
		// The xid is kept so the log entry can be looked up before and after forget.
		OTSXid xid = rsc.getOTSXid();
		Resource r = rsc.object();
		assertEquals(Vote.VoteCommit, r.prepare());
		assertThrows(HeuristicMixed.class, r::commit);
		// The heuristic outcome must stay logged until the superior calls forget.
		assertNotNull(TMServer.getLogManager().getIncompletedExternalTx(xid));
		rsc.forget();
		assertNull(TMServer.getLogManager().getIncompletedExternalTx(xid));
	}
}
