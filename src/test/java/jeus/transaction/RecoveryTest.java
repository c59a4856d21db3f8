/*
 * Tests recovery from the transaction log: at a restart of the same TM, per data source through
 * RecoveryThread, and of a failed peer's log by a surviving TM. CrashingTM, forked by crash with
 * SystemFailWhenPrepareListener loaded, leaves two transactions behind. One has A prepared while
 * X's prepare sleeps, with no decision logged; the other has A and B prepared and its COMMIT
 * record written. Recovery must therefore commit one branch of A and the branch of B, and roll
 * back the other branch of A, which assertResolved checks. Gated lets a test hold recovery of data
 * source G open, or make it fail outright.
 */
package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.external.OTSXid;
import jeus.transaction.logging.AutomatedHowlLogManager;
import jeus.transaction.logging.LogManager;
import jeus.transaction.ots.impl.ResourceImpl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Recovery from the transaction log at restart and per data source (TestXAResource branches kept in files). */
class RecoveryTest {
	/** A factory whose resources are given only once {@link #gate} opens, and not at all while {@link #down}. */
	public static class Gated extends TestXAResource.Factory {
		/**
		 * Gated extends a factory that declares serialVersionUID, so it declares its own.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Static so a test can swap it; the default count of 0 makes await return at once.
		 */
		static volatile CountDownLatch gate = new CountDownLatch(0);
		/**
		 * Static and volatile so a test thread can make recovery threads fail on G.
		 */
		static volatile boolean down;

		public Gated(String rm) {
			super(rm);
		}

		public XAResource getXAResource() {
			if (down)
				throw new IllegalStateException("down");
			try {
				// Waits at most 30 seconds and ignores the result, so a latch that never opens
				// only delays the resource; an interrupt is swallowed the same way.
				gate.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return super.getXAResource();
		}
	}

	/** A TM that registers A, B and G, leaves one transaction in prepare and dies after the COMMIT record of another. */
	public static class CrashingTM {
		public static void main(String[] args) throws Exception {
			TMServer.init("rec", Integer.parseInt(args[0]), args[1]);
			// Prints this TM's TMInfo bytes in hex so the parent can rebuild the TMInfo and hand
			// it to peer recovery.
			System.out.println("TM " + HexFormat.of().formatHex(TMServer.getTMInfo().toBytes()));
			// as the host does: a data source registered while the start recovery runs is logged only after it
			TMCommonService.waitForRecovery();
			TMCommonService.registerDataSource(new TestXAResource.Factory("A"), "A");
			TMCommonService.registerDataSource(new Gated("G"), "G");
			TransactionManagerImpl tm = new TransactionManagerImpl();
			tm.registerResource("B", new TestXAResource.Factory("B"));
			// The X resource's prepare sleeps for 60 seconds and never stores a branch, so this
			// transaction stays in prepare with only A's branch stored and no decision logged. The
			// thread is a daemon so it does not keep the JVM alive.
			Thread stuck = new Thread(() -> {
				try {
					tm.begin();
					tm.getTransaction().enlistResource(new TestXAResource("A"));
					tm.getTransaction().enlistResource(new TestXAResource("X") {
						public int prepare(Xid xid) throws XAException {
							try {
								Thread.sleep(60000);
							} catch (InterruptedException e) {
							}
							return XA_OK;
						}
					});
					tm.commit();
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			});
			stuck.setDaemon(true);
			stuck.start();
			// Polls until A's first branch is stored, so the crash always leaves exactly two
			// branches on A.
			while (TestXAResource.prepared("A").isEmpty())
				Thread.sleep(20);
			tm.begin();
			tm.getTransaction().enlistResource(new TestXAResource("A"));
			tm.getTransaction().enlistResource(new TestXAResource("B"));
			tm.commit(); // SystemFailWhenPrepareListener ends the JVM right after the COMMIT record
			// Printed only if the JVM was not ended by the listener.
			System.out.println("NOT STOPPED");
		}
	}

	@AfterEach
	void stop() {
		// Runs after every test so each test starts with no TM running, even when an assertion
		// failed.
		TMServer.shutdown();
	}

	/** Runs CrashingTM on port and logDir with its own test.xa.dir; returns its TMInfo. */
	static TMInfo crash(int port, Path logDir) throws Exception {
		Path xaDir = Files.createTempDirectory("xa");
		// Both JVMs read and write prepared branches in this new directory.
		System.setProperty("test.xa.dir", xaDir.toString());
		// Clears this JVM's records so the later calls("A") holds only calls made by recovery
		// here.
		TestXAResource.calls.clear();
		try (ForkedJVM tm = new ForkedJVM(CrashingTM.class, List.of("-Dtest.xa.dir=" + xaDir,
				"-Djeus.tm.profile.classes=jeus.transaction.profile.sample.SystemFailWhenPrepareListener"),
				String.valueOf(port), logDir.toString())) {
			TMInfo info = new TMInfo(HexFormat.of().parseHex(tm.expect("TM ")), 0);
			assertEquals(0, tm.waitFor(60));
			// A holds the stuck transaction's branch and the logged one; B holds only the logged
			// one.
			assertEquals(2, TestXAResource.prepared("A").size());
			assertEquals(1, TestXAResource.prepared("B").size());
			return info;
		}
	}

	static void assertResolved() {
		// Sorted because the order of the commit of one of A's branches and the rollback of the
		// other is not fixed.
		assertEquals(List.of("commit", "rollback"), TestXAResource.calls("A").stream().sorted().toList());
		assertEquals(List.of("commit"), TestXAResource.calls("B"));
		// Every completed branch was removed from its file, so nothing is left prepared.
		assertTrue(TestXAResource.prepared("A").isEmpty() && TestXAResource.prepared("B").isEmpty());
	}

	@Test
	void restartCommitsLoggedBranchesAndRollsBackTheOthers() throws Exception {
		Path logDir = Files.createTempDirectory("tmlog");
		int port = TMServerTest.freePort();
		crash(port, logDir);

		// A closed latch makes G's getXAResource block, which keeps the start recovery running.
		Gated.gate = new CountDownLatch(1);
		TMServer.init("rec", port, logDir.toString());
		// doRecovery answers false while the start recovery is still running.
		assertFalse(TMServer.doRecovery(new HashMap<>()), "no second recovery while the first runs");
		Gated.gate.countDown();
		TMCommonService.waitForRecovery();
		assertResolved();
		LogManager lm = TMServer.getLogManager();
		// After recovery the log holds no incomplete transaction and no recovered resource info.
		assertEquals(0, lm.getAllIncompletedTx().length);
		assertEquals(0, lm.getRecoveredXAResourceInfo().length);
		TMServer.shutdown();

		// A second start on the same log finds nothing left, which shows the first recovery also
		// cleared the log.
		TMServer.init("rec", port, logDir.toString());
		TMCommonService.waitForRecovery();
		assertEquals(0, TMServer.getLogManager().getRecoveredXAResourceInfo().length);
		assertEquals(0, TMServer.getLogManager().getAllIncompletedTx().length);
	}

	@Test
	void recoveryThreadResolvesOneDataSource() throws Exception {
		System.setProperty("test.xa.dir", Files.createTempDirectory("xa").toString());
		TestXAResource.calls.clear();
		TMServer.init("ds", TMServerTest.freePort(), Files.createTempDirectory("tmlog").toString());
		TMCommonService.waitForRecovery();
		// branches of this TM without a COMMIT record, on data sources the TM did not know at its start,
		// and the branch of another TM's transaction that this TM made on both of them
		Xid sub = new XidImpl(new GTID(new TMInfo(new byte[] { (byte) 192, 0, 2, 9 }, 9100, 1, 0), 7).toBytes(),
				TMServer.makeBQ(null, (byte) 1));
		for (String rm : List.of("D", "E")) {
			// Each data source gets a branch of this TM's own GTID, with ltid 1000 plus the name's
			// char code: 1068 for D, 1069 for E.
			new TestXAResource(rm).prepare(new XidImpl(new GTID(TMServer.getTMInfo(), 1000 + rm.charAt(0)).toBytes(),
					TMServer.makeBQ(null, (byte) 0)));
			new TestXAResource(rm).prepare(sub);
		}
		// Only E is registered by name, so the RecoveryThread built from "E" finds its factory
		// here, while D's factory is passed directly.
		TMCommonService.registerDataSource(new TestXAResource.Factory("E"), "E");
		for (Thread t : List.of(new RecoveryThread(new TestXAResource.Factory("D")), new RecoveryThread("E"))) {
			t.start();
			t.join(10000);
		}
		// Until this decision arrives, the other TM's branch stays prepared; true commits it.
		TMServer.setGlobalDecisionForSubXids(sub, true); // the other TM's decision
		TMServer.shutdown();
		// Both branches were prepared; this TM's own branch, with no COMMIT record, is rolled
		// back, and the other TM's branch is committed after the decision.
		assertEquals(List.of("prepare", "prepare", "rollback", "commit"), TestXAResource.calls("D"));
		assertEquals(List.of("prepare", "prepare", "rollback", "commit"), TestXAResource.calls("E"));
	}

	@Test
	void recoveryPassGoesOnPastABranchOfAnOtsResourceWithoutIncompleteTx() throws Exception {
		System.setProperty("test.xa.dir", Files.createTempDirectory("xa").toString());
		TestXAResource.calls.clear();
		TMServer.init("ots", TMServerTest.freePort(), Files.createTempDirectory("tmlog").toString());
		TMCommonService.waitForRecovery();
		// The Xid of a foreign OTS transaction, cached with a ResourceImpl so recovery meets an
		// OTS branch that has no incomplete transaction.
		OTSXid otsXid = new OTSXid(new byte[] { 1, 2, 3, 4 }, new byte[] { 5 }, 0x4f5453);
		ResourceImpl.putCachedResource(otsXid, new ResourceImpl(otsXid));
		TestXAResource o = new TestXAResource("O");
		// The OTS branch uses the OTS gtrid and format id; the next prepare adds a branch of this
		// TM's own GTID with no COMMIT record.
		o.prepare(new XidImpl(otsXid.getGlobalTransactionId(), TMServer.makeBQ(null, (byte) 0), 0x4f5453));
		o.prepare(new XidImpl(new GTID(TMServer.getTMInfo(), 1077).toBytes(), TMServer.makeBQ(null, (byte) 1)));
		CountDownLatch closed = new CountDownLatch(1);
		// The overridden close counts down the latch, so the test can see that the pass reached
		// its end.
		Thread t = new RecoveryThread(new TestXAResource.Factory("O") {
			public void close(XAResource r) {
				closed.countDown();
			}
		});
		t.start();
		t.join(10000);
		// Removing the cached resource keeps it from affecting later tests in this JVM.
		ResourceImpl.removeCachedResource(otsXid);
		// Only the own-TM branch is rolled back, and the OTS branch is left untouched, yet the
		// pass still reaches that rollback.
		assertEquals(List.of("prepare", "prepare", "rollback"), TestXAResource.calls("O"));
		assertEquals(0, closed.getCount(), "the resource is closed at the end of the pass");
	}

	@Test
	void survivorRecoversTheLogOfAFailedPeer() throws Exception {
		Path logDir = Files.createTempDirectory("tmlog");
		// The failed peer keeps its TMInfo and log directory, while the survivor gets a new port
		// and log.
		TMInfo failed = crash(TMServerTest.freePort(), logDir);
		TMServer.init("survivor", TMServerTest.freePort(), Files.createTempDirectory("tmlog").toString());
		// Making G's factory throw leaves one data source that peer recovery cannot resolve.
		Gated.down = true;
		try {
			AutomatedHowlLogManager.startAutomatedTransactionRecovery("rec", failed, logDir.toString());
			// A and B are expected to be resolved by the time startAutomatedTransactionRecovery
			// returns.
			assertResolved();
			// Still running because G keeps failing; the stop call with true ends the retries.
			assertTrue(AutomatedHowlLogManager.isAutomatedTransactionRecoveryRunning(failed), "retrying G");
			AutomatedHowlLogManager.stopAutomatedTransactionRecovery(failed, true);
			assertFalse(AutomatedHowlLogManager.isAutomatedTransactionRecoveryRunning(failed));
		} finally {
			// Reset in finally because the flag is static and would make G fail in later tests.
			Gated.down = false;
		}
	}
}
