/*
 * Runs transactions of one TMServer, started once for the class, through a shared static
 * TransactionManagerImpl on the test thread and, once, on a worker thread. Rec and Local append
 * entries prefixed with their RM name to the shared TestXAResource.calls list, which is cleared
 * before each test, and the assertions compare those sequences. begin stores the LTID of the new
 * transaction in ltid, so that logged() can ask the log manager during commit whether the
 * transaction has a running record. This is how the tests tell which steps happen before and after
 * the log record is written.
 */
package jeus.transaction;

import static javax.transaction.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.info.TransactionInfo;
import jeus.transaction.logging.HowlLogManager;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.properties.JeusTMProperties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An application in the host runs transactions through the TransactionManager of one TM. */
class LocalTransactionTest {
	static final TransactionManagerImpl tm = new TransactionManagerImpl();
	/**
	 * Written by begin and read by logged() from inside resource callbacks; a test that commits a
	 * transaction other than the one begun last must set it again, as the hand-over test does.
	 */
	static long ltid;

	/** Also records the tx status at prepare and whether the COMMIT record is in the log at commit. */
	static class Rec extends TestXAResource {
		Rec(String rm) {
			super(rm);
		}

		public int prepare(Xid xid) throws XAException {
			// Records the transaction status as the resource sees it at prepare time; two-phase
			// commits expect PREPARING here.
			calls.add(rm + " status " + TxStatus.getState(status()));
			return super.prepare(xid);
		}

		public void commit(Xid xid, boolean onePhase) throws XAException {
			// true at commit means the log record was written before phase two, as in two-phase
			// commit; false marks a commit without a log record.
			calls.add(rm + " logged " + logged());
			super.commit(xid, onePhase);
		}
	}

	/** A non-XA last resource as a host data source makes it. */
	static class Local extends LocalXAResourceWrapper {
		boolean fail;

		public void start(Xid xid, int flags) {
			TestXAResource.calls.add("l start");
		}

		/**
		 * A no-op, so commit goes ahead; the last case of the last-resource test overrides it to
		 * throw.
		 */
		public void enforceEnd() {
		}

		public void commit(Xid xid, boolean onePhase) throws XAException {
			TestXAResource.calls.add("l commit1 logged " + logged());
			// A failing last-resource commit is expected to roll back the other branches and end
			// in RollbackException.
			if (fail)
				throw new XAException(XAException.XAER_RMERR);
		}

		public void rollback(Xid xid) {
			TestXAResource.calls.add("l rollback");
		}
	}

	/**
	 * Wraps the checked exception so the status can be read inside a string concatenation in
	 * prepare.
	 */
	static int status() {
		try {
			return tm.getStatus();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The cast assumes logging is enabled, so the log manager is a HowlLogManager.
	 */
	static boolean logged() {
		return ((HowlLogManager) TMServer.getLogManager()).isRunningTx(ltid);
	}

	/**
	 * A timeout of 0 leaves the default in force, so the first test expects
	 * JeusTMProperties.activeTO.
	 */
	static TransactionImpl begin(int timeoutSeconds, XAResource... rscs) throws Exception {
		tm.setTransactionTimeout(timeoutSeconds);
		tm.begin();
		TransactionImpl tx = (TransactionImpl) tm.getTransaction();
		ltid = tx.getGTID().getLTID();
		for (XAResource r : rscs)
			tx.enlistResource(r);
		return tx;
	}

	static List<String> calls(String rm) {
		return TestXAResource.calls(rm);
	}

	static void waitUntil(BooleanSupplier c) throws InterruptedException {
		// Checks the condition every 20 ms and fails the test after 20 s.
		for (long end = System.currentTimeMillis() + 20000; !c.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end, "timed out waiting");
	}

	static Synchronization sync(boolean veto) {
		return new Synchronization() {
			public void beforeCompletion() {
				TestXAResource.calls.add("s before");
				// A veto thrown from beforeCompletion is expected to roll the transaction back and
				// surface as SystemRollbackException.
				if (veto)
					throw new RuntimeException("veto");
			}

			public void afterCompletion(int status) {
				TestXAResource.calls.add("s after " + status);
			}
		};
	}

	@BeforeAll
	static void start() throws Exception {
		TMServer.init("tm3", TMServerTest.freePort(), Files.createTempDirectory("tmlog").toString());
	}

	@AfterAll
	static void stop() {
		TMServer.shutdown();
	}

	@BeforeEach
	void clear() {
		// The list is static and shared by all tests, so entries would otherwise accumulate
		// between them.
		TestXAResource.calls.clear();
	}

	@Test
	void oneResourceCommitsInOnePhaseWithoutLogRecord() throws Exception {
		TransactionImpl tx = begin(0, new Rec("a"));
		assertEquals(JeusTMProperties.activeTO, tx.getTimeout());
		assertThrows(NotSupportedException.class, tm::begin);
		tm.commit();
		// One resource commits in one phase: no prepare, and no log record exists at commit time.
		assertEquals(List.of("start", "logged false", "commit1"), calls("a"));
		assertEquals(STATUS_NO_TRANSACTION, tm.getStatus());
		assertThrows(IllegalStateException.class, tm::commit);
	}

	@Test
	void twoResourcesCommitInTwoPhasesAroundTheLogRecord() throws Exception {
		begin(0, new Rec("a"), new Rec("b"));
		tm.commit();
		assertEquals(List.of("start", "status PREPARING", "prepare", "logged true", "commit"), calls("a"));
		assertEquals(calls("a"), calls("b"));
		// The running record is removed once the commit completes.
		assertFalse(logged());
		tm.registerResource("a", new TestXAResource.Factory("a"));
		// Waits for the registered factory to show up in the log manager's resource info instead
		// of assuming it is there at once.
		waitUntil(() -> TMServer.getLogManager().getCurrentXAResourceInfo().length == 1);

		TestXAResource.calls.clear();
		Rec no = new Rec("b");
		no.vote = XAException.XA_RBROLLBACK;
		begin(0, new Rec("a"), no);
		// The exact class is compared, so a subclass such as SystemRollbackException would fail
		// here.
		assertEquals(RollbackException.class, assertThrows(RollbackException.class, tm::commit).getClass());
		assertEquals(List.of("start", "status PREPARING", "prepare", "rollback"), calls("a"));
		assertEquals(calls("a"), calls("b"));

		TestXAResource.calls.clear();
		Rec readOnly = new Rec("b");
		readOnly.vote = XAResource.XA_RDONLY;
		begin(0, new Rec("a"), readOnly);
		tm.commit();
		assertEquals(List.of("start", "status PREPARING", "prepare", "logged true", "commit"), calls("a"));
		// A read-only vote leaves b out of phase two, while a still commits after the log record.
		assertEquals(List.of("start", "status PREPARING", "prepare"), calls("b"));
	}

	@Test
	void rollbackAndRollbackOnly() throws Exception {
		begin(0, new Rec("a"));
		assertEquals(STATUS_ACTIVE, tm.getStatus());
		tm.rollback();
		assertEquals(List.of("start", "rollback"), calls("a"));
		assertEquals(STATUS_NO_TRANSACTION, tm.getStatus());

		TestXAResource.calls.clear();
		TransactionImpl tx = begin(0, new Rec("a"));
		assertFalse(tm.getRollbackOnly());
		tm.setRollbackOnly();
		assertTrue(tm.getRollbackOnly());
		assertEquals(STATUS_MARKED_ROLLBACK, tm.getStatus());
		assertThrows(RollbackException.class, () -> tx.enlistResource(new Rec("b")));
		// A rollback asked for by the application raises a plain RollbackException, not the system
		// one.
		assertFalse(assertThrows(RollbackException.class, tm::commit) instanceof SystemRollbackException);
		assertEquals(List.of("start", "rollback"), calls("a"));
		assertEquals(List.of(), calls("b"));
		// With the transaction finished, the thread has none, so getRollbackOnly is rejected.
		assertThrows(IllegalStateException.class, tm::getRollbackOnly);
	}

	@Test
	void lastResourceCommitsBetweenPrepareAndLogRecord() throws Exception {
		TransactionImpl tx = begin(0, new Rec("a"));
		tx.enlistLocalXAResource(new Local());
		tm.commit();
		assertEquals(List.of("start", "status PREPARING", "prepare", "logged true", "commit"), calls("a"));
		assertEquals(List.of("start", "commit1 logged false"), calls("l"));
		List<String> all = List.copyOf(TestXAResource.calls);
		// The last resource commits after a's prepare and before the log record, and a commits
		// after it.
		assertTrue(all.indexOf("a prepare") < all.indexOf("l commit1 logged false"));

		TestXAResource.calls.clear();
		Local failing = new Local();
		failing.fail = true;
		begin(0, new Rec("a")).enlistLocalXAResource(failing);
		assertThrows(RollbackException.class, tm::commit);
		assertEquals(List.of("start", "status PREPARING", "prepare", "rollback"), calls("a"));

		TestXAResource.calls.clear();
		// Only the local resource is enlisted; its enforceEnd failure leaves it uncommitted and
		// the outcome mixed.
		begin(0).enlistLocalXAResource(new Local() {
			public void enforceEnd() {
				throw new IllegalStateException("connection closed");
			}
		});
		assertThrows(HeuristicMixedException.class, tm::commit); // the only resource, not committed
		assertEquals(List.of("start"), calls("l"));
	}

	@Test
	void reEnlistOfTheSameRMResumesOrJoinsTheBranch() throws Exception {
		Rec a1 = new Rec("a"), a2 = new Rec("a");
		TransactionImpl tx = begin(0, a1);
		tx.delistResource(a1, XAResource.TMSUSPEND);
		tx.enlistResource(a2);
		tx.delistResource(a2, XAResource.TMSUCCESS);
		tx.enlistResource(new Rec("a"));
		tm.commit();
		// The same RM gets one branch throughout (suspend, resume, end, join), so it still commits
		// in one phase.
		assertEquals(List.of("start", "suspend", "resume", "end", "join", "logged false", "commit1"), calls("a"));
	}

	@Test
	void synchronizationsSurroundTheCompletion() throws Exception {
		begin(0, new Rec("a"), new Rec("b")).registerSynchronization(sync(false));
		tm.commit();
		List<String> all = List.copyOf(TestXAResource.calls);
		// Index 2 follows the two start entries: beforeCompletion runs before any prepare.
		assertEquals("s before", all.get(2));
		assertEquals("a status PREPARING", all.get(3));
		assertEquals("s after " + STATUS_COMMITTED, all.get(all.size() - 1));

		TestXAResource.calls.clear();
		begin(0, new Rec("a")).registerSynchronization(sync(true));
		assertThrows(SystemRollbackException.class, tm::commit);
		assertEquals(List.of("before", "after " + STATUS_ROLLEDBACK), calls("s"));
		assertEquals(List.of("start", "rollback"), calls("a"));
	}

	@Test
	void suspendResumeAndHandOverToAnotherThread() throws Exception {
		TransactionImpl t1 = begin(0, new Rec("a"));
		assertSame(t1, tm.suspend());
		assertNull(tm.getTransaction());
		assertTrue(TMCommonService.isAssociatedWithNullTransaction());
		begin(0, new Rec("b"));
		tm.commit();
		tm.resume(t1);
		assertTrue(TMCommonService.isAssociatedWithTransaction(t1));
		// t1 is already associated with this thread, so resuming it again is rejected.
		assertThrows(IllegalStateException.class, () -> tm.resume(t1));

		GTID gtid = TMCommonService.suspendCurrentTransaction();
		assertEquals(t1.getGTID(), gtid);
		assertFalse(TMCommonService.isAssociatedWithTransaction());
		TMCommonService.resumeCurrentTransaction(gtid);
		assertSame(t1, tm.getTransaction());
		TMCommonService.associateNullTransaction();
		assertTrue(TMCommonService.isAssociatedWithNullTransaction());
		TMCommonService.associateTransactionContext(t1);
		assertTrue(TMCommonService.isAssociatedWithTransaction());
		assertFalse(TMCommonService.isTxTimeout());
		// -1 while the transaction has not timed out; the timeout test expects a value of 0 or
		// more after it has.
		assertEquals(-1, TMCommonService.getAfterTxTimeout(t1));
		// An Xid carrying t1's global id with any branch qualifier counts as generated by this TM.
		assertTrue(TMCommonService.isGeneratedAtThisTM(new XidImpl(t1.getGlobalTransactionId(), new byte[1])));

		// The context bytes carry the transaction to the worker thread, which enlists c and then
		// detaches before returning.
		byte[] ctx = tm.getTransactionContext();
		Executors.newSingleThreadExecutor().submit(() -> {
			tm.setTransactionContext(ctx);
			tm.getTransaction().enlistResource(new Rec("c"));
			tm.clearTransactionContext();
			return tm.getTransaction();
		}).get();
		// begin for the "b" transaction above overwrote ltid, so it is set back to t1 for the
		// logged() checks of this commit.
		ltid = t1.getGTID().getLTID();
		tm.commit();
		assertEquals(List.of("start", "status PREPARING", "prepare", "logged true", "commit"), calls("c"));
		assertEquals(calls("c"), calls("a"));
	}

	@Test
	void activeTimeoutRollsBackBySystemAndStatisticsCount() throws Exception {
		Map<String, Integer> n = new ConcurrentHashMap<>();
		// The proxy counts each JEUSTXStatistics call by method name and returns null, which
		// suffices for void methods.
		JTAStatisticsProvider.setJeusTxStat((JEUSTXStatistics) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { JEUSTXStatistics.class }, (p, m, args) -> {
					n.merge(m.getName(), 1, Integer::sum);
					return null;
				}));
		try {
			begin(0, new Rec("a"));
			tm.commit();
			begin(0, new Rec("a"));
			tm.rollback();
			TestXAResource.calls.clear();

			// A 1 s timeout; the wait below ends once the timeout has marked the transaction.
			TransactionImpl tx = begin(1, new Rec("a"));
			waitUntil(TMCommonService::isTxTimeout);
			assertEquals(STATUS_MARKED_ROLLBACK, tm.getStatus());
			assertTrue(TMCommonService.getAfterTxTimeout(tx) >= 0);
			assertThrows(TransactionTimeoutException.class, tm::getTransactionContext);
			assertThrows(SystemRollbackException.class, tm::commit);
			assertEquals(List.of("start", "rollback"), calls("a"));
		} finally {
			// Restored in finally so later tests do not count into this map.
			JTAStatisticsProvider.setJeusTxStat(null);
		}
		assertEquals(1, n.get("incrementCommittedCount"));
		// Two rollbacks: the explicit one and the one after the timeout; three transactions give
		// three active increments and decrements.
		assertEquals(2, n.get("incrementRolledbackCount"));
		assertEquals(1, n.get("incrementActiveTimeOutCount"));
		assertEquals(1, n.get("incrementTimeOutCount"));
		assertEquals(3, n.get("incrementActiveCount"));
		assertEquals(3, n.get("decrementActiveCount"));
	}

	@Test
	void transactionLocalHoldsOneValuePerTransaction() throws Exception {
		AtomicInteger made = new AtomicInteger();
		TransactionLocal<Integer> local = new TransactionLocal<>() {
			protected Integer initialValue() {
				// Counts how many times a value is created; 1 and then 2 show one value per
				// transaction, reused within it.
				return made.incrementAndGet();
			}
		};
		tm.begin();
		assertEquals(1, local.get());
		assertEquals(1, local.get());
		tm.commit();
		tm.begin();
		assertEquals(2, local.get());
		tm.rollback();
		assertThrows(IllegalStateException.class, local::get);
	}

	@Test
	void transactionInfoDescribesTheTransaction() throws Exception {
		Rec a = new Rec("a");
		TransactionImpl tx = begin(30, a);
		TransactionInfo info = TMServer.getCoordinator().getTransactionInfoFromCoordinator();
		assertArrayEquals(tx.getGTID().toBytes(), info.getXid().getGlobalTransactionId());
		assertEquals(TransactionInfo.JEUS_SPECIFIC_CURRENT_FORMAT_XID, info.getXid().getFormatId());
		TMInfo me = TMServer.getTMInfo();
		assertEquals(me.getIPString() + ":" + me.getPort(), info.getCoordinator());
		// The timeout was set in seconds and is reported in milliseconds: 30 s gives 30000.
		assertEquals(30000, info.getTimeout());
		assertEquals("ACTIVE", info.getStatus());
		assertArrayEquals(new String[] { a.toString() }, info.getXaResources());
		assertSame(Thread.currentThread(), info.getBeginThread());
		// Rolled back so the shared thread association is empty for the next test.
		tm.rollback();
	}
}
