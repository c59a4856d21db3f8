/*
 * Checks that the TM loads the listener classes named in a system property when it starts and
 * calls them around each coordinator stage. Recorder appends every callback to the shared stages
 * list, and the first test compares that list with the expected order after a two-branch commit, a
 * one-branch commit and a transaction that times out. The second test forks a JVM that runs Crash
 * with SystemFailWhenPrepareListener loaded. It then checks, through files both JVMs share under
 * test.xa.dir, that both branches stayed prepared and were never committed.
 */
package jeus.transaction;

import static jeus.transaction.LocalTransactionTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.transaction.info.TransactionInfo;
import jeus.transaction.profile.CoordinatorProfileListener;
import jeus.transaction.profile.sample.ActiveTimeoutInterruptListener;
import jeus.transaction.profile.sample.SystemFailWhenPrepareListener;

import org.junit.jupiter.api.Test;

/** Profile listeners named in jeus.tm.profile.classes, and the two samples. */
class ProfileListenerTest {
	static {
		// The static initializer runs when the class is initialized, before any test calls
		// TMServer.init, so the TM sees both listener names at its start; they are joined with ",
		// ".
		System.setProperty("jeus.tm.profile.classes",
				Recorder.class.getName() + ", " + ActiveTimeoutInterruptListener.class.getName());
	}

	/**
	 * Synchronized because callbacks can arrive on a thread other than the test's: the timeout
	 * callbacks come while the test thread is sleeping.
	 */
	static final List<String> stages = Collections.synchronizedList(new ArrayList<>());

	/** Records every stage. */
	public static class Recorder implements CoordinatorProfileListener {
		public void beforePrepare(TransactionInfo t) { stages.add("beforePrepare"); }
		public void afterPrepare(TransactionInfo t) { stages.add("afterPrepare"); }
		public void beforeSetDecision(TransactionInfo t) { stages.add("beforeSetDecision"); }
		public void afterSetDecision(TransactionInfo t) { stages.add("afterSetDecision"); }
		public void beforeCommit(TransactionInfo t) { stages.add("beforeCommit"); }
		public void afterCommit(TransactionInfo t) { stages.add("afterCommit"); }
		public void beforeOnePhaseCommit(TransactionInfo t) { stages.add("beforeOnePhaseCommit"); }
		public void afterOnePhaseCommit(TransactionInfo t) { stages.add("afterOnePhaseCommit"); }
		public void beforeRollback(TransactionInfo t) { stages.add("beforeRollback"); }
		public void afterRollback(TransactionInfo t) { stages.add("afterRollback"); }
		public void beforeDestroy(TransactionInfo t) { stages.add("beforeDestroy"); }
		public void afterDestroy(TransactionInfo t) { stages.add("afterDestroy"); }
		public void beforeActiveTimeout(TransactionInfo t) { stages.add("beforeActiveTimeout"); }
		/**
		 * Appends the status so the expected list can show that the transaction is already
		 * MARKED_ROLLBACK when the timeout callbacks end.
		 */
		public void afterActiveTimeout(TransactionInfo t) { stages.add("afterActiveTimeout " + t.getStatus()); }
	}

	@Test
	void listenersAreLoadedAtStartAndCalledAtEachStage() throws Exception {
		// A new temporary log directory means no earlier run's log is recovered into this TM.
		TMServer.init("tm3p", TMServerTest.freePort(), Files.createTempDirectory("tmlog").toString());
		try {
			// Two resources take the two-phase path: prepare, with the decision set inside it,
			// then commit and destroy.
			begin(0, new Rec("a"), new Rec("b"));
			tm.commit();
			// A single resource takes the one-phase path, so no prepare stages are recorded for
			// it.
			begin(0, new Rec("a"));
			tm.commit();
			// Unlike the two begins above, a first argument of 1 lets this transaction reach its
			// active timeout while the thread sleeps.
			begin(1, new Rec("a"));
			// the sample interrupts the thread that began the transaction once it times out
			assertThrows(InterruptedException.class, () -> Thread.sleep(20000));
			// The rollback after the timeout adds the last four stages, ending with beforeDestroy
			// and afterDestroy.
			tm.rollback();
		} finally {
			// Shutdown in finally keeps a failed step from leaving the server and its port bound
			// for later tests.
			TMServer.shutdown();
		}
		// The set-decision pair is nested between beforePrepare and afterPrepare, and every
		// transaction ends with a destroy pair.
		assertEquals(List.of("beforePrepare", "beforeSetDecision", "afterSetDecision", "afterPrepare",
				"beforeCommit", "afterCommit", "beforeDestroy", "afterDestroy",
				"beforeOnePhaseCommit", "afterOnePhaseCommit", "beforeDestroy", "afterDestroy",
				"beforeActiveTimeout", "afterActiveTimeout MARKED_ROLLBACK",
				"beforeRollback", "afterRollback", "beforeDestroy", "afterDestroy"), stages);
	}

	/** Runs a two-branch commit in a TM loaded with SystemFailWhenPrepareListener. */
	public static class Crash {
		/**
		 * Takes the port as args[0] and the log directory as args[1].
		 */
		public static void main(String[] args) throws Exception {
			TMServer.init("tm3crash", Integer.parseInt(args[0]), args[1]);
			begin(0, new TestXAResource("a"), new TestXAResource("b"));
			// This commit is not expected to return: the listener ends the JVM after prepare,
			// leaving exit code 0.
			tm.commit();
		}
	}

	@Test
	void systemFailSampleEndsTheProcessRightAfterPrepare() throws Exception {
		Path xa = Files.createTempDirectory("xa");
		// The property is set in this JVM too, so TestXAResource.prepared below reads the same
		// files the child wrote.
		System.setProperty("test.xa.dir", xa.toString());
		try (ForkedJVM jvm = new ForkedJVM(Crash.class,
				List.of("-Djeus.tm.profile.classes=" + SystemFailWhenPrepareListener.class.getName(), "-Dtest.xa.dir=" + xa),
				String.valueOf(TMServerTest.freePort()), Files.createTempDirectory("tmlog").toString())) {
			// Waits up to 60 for the child to end and requires exit code 0.
			assertEquals(0, jvm.waitFor(60));
		}
		// both branches prepared, neither committed
		assertEquals(1, TestXAResource.prepared("a").size());
		// Each branch left exactly one prepared Xid in its file.
		assertEquals(1, TestXAResource.prepared("b").size());
	}
}
