/*
 * Drives transactions in which the commit of one branch fails with XAER_RMFAIL, so the commit ends
 * in HeuristicMixedException and the log keeps an incomplete transaction. The tests check that the
 * runtime retry commits such a branch once it recovers and that the record stays done across a
 * restart. They also check that branches still failing after the retry budget survive a restart
 * and can be resolved by hand, and that an external Xid and runtime child Xids are kept. Each test
 * starts a TMServer on a fresh temp log directory and free port, and the @AfterEach shuts it down.
 */
package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.transaction.HeuristicMixedException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.LogManager;
import jeus.transaction.util.XidToString;
import jeus.util.Serializer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Transactions left incomplete by a branch whose commit fails with XAER_RMFAIL: runtime retry and resolution by hand. */
class IncompleteTxTest {
	static {
		// Set in the static initializer so the values are in place before any test calls
		// TMServer.init; the 1500 ms sleep in the by-hand test must cover both retries at this
		// interval.
		System.setProperty("jeus.tm.recoveryInterval", "200");
		// Two retries per branch give the by-hand test its expected 2 * (1 + 2) = 6 commits: a
		// first commit plus two retries for each of two transactions.
		System.setProperty("jeus.tm.recoveryTrial", "2");
	}

	/** Resources of RM F, failing their commit with XAER_RMFAIL while {@link #failing}. */
	public static class Failing extends TestXAResource.Factory {
		private static final long serialVersionUID = 1L;
		static volatile boolean failing = true;

		public Failing() {
			super("F");
		}

		/**
		 * The flag is read when the resource is made, so a resource created before Failing.failing
		 * is cleared keeps failing, while one made afterwards commits normally.
		 */
		public XAResource getXAResource() {
			TestXAResource r = new TestXAResource(rm);
			r.commitError = failing ? XAException.XAER_RMFAIL : 0;
			return r;
		}
	}

	final TransactionManagerImpl tm = new TransactionManagerImpl();

	@AfterEach
	void stop() {
		TMServer.shutdown();
	}

	/**
	 * G is a second, healthy branch, so the commit takes the two-phase path; G commits and the
	 * failing branch does not, which gives the mixed heuristic outcome.
	 */
	void commitWith(XAResource failing) throws Exception {
		tm.begin();
		tm.getTransaction().enlistResource(failing);
		tm.getTransaction().enlistResource(new TestXAResource("G"));
		assertThrows(HeuristicMixedException.class, tm::commit);
	}

	/**
	 * Counts only the "commit" entries in the calls recorded for that RM, ignoring prepare, forget
	 * and the others.
	 */
	static long commits(String rm) {
		return TestXAResource.calls(rm).stream().filter("commit"::equals).count();
	}

	@Test
	void failedCommitIsRetriedAndItsRecordMarkedDone() throws Exception {
		Path logDir = Files.createTempDirectory("tmlog");
		int port = TMServerTest.freePort();
		TMServer.init("retry", port, logDir.toString());
		TestXAResource r = new TestXAResource("R");
		// The retry reuses this same object, so clearing commitError below is what lets the retry
		// succeed.
		r.commitError = XAException.XAER_RMFAIL;
		commitWith(r);
		LogManager lm = TMServer.getLogManager();
		assertEquals(1, lm.getAllIncompletedTx().length);
		r.commitError = 0;
		// Polls every 25 ms, 200 times, so the retry has about 5 s to clear the record.
		for (int i = 0; i < 200 && lm.getAllIncompletedTx().length > 0; i++)
			Thread.sleep(25);
		assertEquals(0, lm.getAllIncompletedTx().length);
		// Two commits: the one that failed during tm.commit and the one successful retry.
		assertEquals(2, commits("R"));
		assertTrue(TestXAResource.prepared("R").isEmpty());

		TMServer.shutdown();
		// Same name, port and directory, so the TM reads back the log just written; an empty
		// result shows the record was marked done in the log and not only dropped from memory.
		TMServer.init("retry", port, logDir.toString());
		assertEquals(0, TMServer.getLogManager().getAllIncompletedTx().length, "nothing left in the log");
	}

	@Test
	void incompleteTransactionsResolvedByHandAfterRestart() throws Exception {
		Path logDir = Files.createTempDirectory("tmlog");
		int port = TMServerTest.freePort();
		TMServer.init("byhand", port, logDir.toString());
		// Registered under "F" so that branches of RM F can be reached through this factory.
		TMCommonService.registerDataSource(new Failing(), "F");
		commitWith(new Failing().getXAResource());
		commitWith(new Failing().getXAResource());
		IncompletedTx[] txs = TMServer.getLogManager().getAllIncompletedTx();
		assertEquals(2, txs.length);
		Thread.sleep(1500);
		// Exactly 6 also shows the retries stop after jeus.tm.recoveryTrial attempts.
		assertEquals(2 * (1 + 2), commits("F"), "each branch retried jeus.tm.recoveryTrial times");

		TMServer.shutdown();
		TMServer.init("byhand", port, logDir.toString());
		LogManager lm = TMServer.getLogManager();
		txs = lm.getAllIncompletedTx();
		assertEquals(2, txs.length);
		IncompletedTransactionInfo[] infos = { txs[0].getIncompletedTransactionInfo(), txs[1].getIncompletedTransactionInfo() };
		for (IncompletedTransactionInfo info : infos) {
			assertEquals("COMMIT", info.getDecision());
			// Only the F branch is still in doubt; G already committed during tm.commit.
			assertEquals(1, info.getChildXids().length);
			assertTrue(TestXAResource.prepared("F").contains(XidToString.getXidString(info.getChildXids()[0])));
		}
		// Cleared before resolving, so F resources made from here on commit instead of failing
		// again.
		Failing.failing = false;
		lm.setGlobalDecisionForIncompletedTransaction(infos[0].getXid(), true);
		lm.forgetIncompleteTx(infos[1].getXid());
		assertEquals(0, lm.getAllIncompletedTx().length);
		assertTrue(TestXAResource.prepared("F").isEmpty());
		List<String> last = TestXAResource.calls("F");
		last = last.subList(last.size() - 2, last.size());
		// The F calls end with a commit followed by a forget.
		assertEquals(List.of("commit", "forget"), last);
	}

	@Test
	void anExternalTransactionLoggedBeforeARestartKeepsItsXid() throws Exception {
		Path logDir = Files.createTempDirectory("tmlog");
		int port = TMServerTest.freePort();
		TMServer.init("ext", port, logDir.toString());
		Xid ext = new XidImpl(new byte[] { 1, 2, 3 }, new byte[] { 4 }, 0x1234);
		// The LTID 5 and the null last argument are taken as given; only the external Xid is
		// checked after the restart.
		TMServer.getLogManager().logCommit(5L, ext, null); // the commit record of a transaction imported with ext
		TMServer.shutdown();
		TMServer.init("ext", port, logDir.toString());
		IncompletedTx[] txs = TMServer.getLogManager().getAllIncompletedTx();
		assertEquals(ext, txs[0].getIncompletedTransactionInfo().getExternalXid());
	}

	@Test
	void aDeserializedIncompleteTransactionTakesRuntimeChildren() throws Exception {
		GTID gtid = new GTID(new TMInfo(new byte[] { 127, 0, 0, 1 }, 9100, 1, 0), 7L);
		Serializer serializer = new Serializer();
		// Round-trips the object through Serializer; it was built with null child data, so the
		// copy starts with no children.
		IncompletedTx tx = (IncompletedTx) serializer.deserializeWithCNFE(serializer.serialize(
				new IncompletedTx(7L, 1, 0L, gtid, null, null, null, true, (byte) 0, 2, null)));
		assertTrue(tx.isChildsEmpty());
		// The child Xid uses the GTID's bytes as its global id, with a one-byte branch qualifier.
		tx.addRuntimeChildXid(new XidImpl(gtid.toBytes(), new byte[] { 1 }));
		assertEquals(1, tx.getIncompletedTransactionInfo().getChildXids().length);
	}
}
