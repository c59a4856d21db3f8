/*
 * Checks recovery across two processes. A forked JVM runs PreparedTM, which imports and prepares a
 * foreign transaction, prints its vote, and is then killed. The test JVM then starts TMServer with
 * the same name, port and log directory. It expects the TM to keep asking the RecoveryCoordinator
 * that this JVM's ORB serves. ForeignOts.status sets that answer: StatusUnknown must leave the
 * branch prepared, and StatusCommitted must lead to commit. Both processes get the same
 * test.xa.dir, which is what lets the test JVM check the branch the child prepared.
 */
package jeus.transaction.ots;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jeus.transaction.ForkedJVM;
import jeus.transaction.TMCommonService;
import jeus.transaction.TMServer;
import jeus.transaction.TestXAResource;
import jeus.transaction.ots.impl.ResourceImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.CosTransactions.RecoveryCoordinatorHelper;
import org.omg.CosTransactions.Status;

/** After a restart the TM asks the RecoveryCoordinator recorded with its COMMIT record and applies the answer. */
class OtsRecoveryTest {
	static {
		// Set at class load, before TMServer.init in the test. The polling below allows 10 s to
		// see at least two replays.
		System.setProperty("jeus.tm.ots.replayInterval", "300");
	}

	/** A TM that imports a foreign OTS transaction, prepares it for the superior whose RecoveryCoordinator is args[2], and waits to be killed. */
	public static class PreparedTM {
		public static void main(String[] args) throws Exception {
			// Arguments: port, log directory, stringified RecoveryCoordinator reference.
			TMServer.init("otsrec", Integer.parseInt(args[0]), args[1]);
			TMCommonService.registerDataSource(new TestXAResource.Factory("R"), "R");
			ORB orb = Configuration.getORB();
			ResourceImpl rsc = OtsInboundTest.importTx(new TestXAResource("R"),
					RecoveryCoordinatorHelper.narrow(orb.string_to_object(args[2])));
			// The parent reads the text after the "VOTE " prefix.
			System.out.println("VOTE " + rsc.object().prepare().value());
			// Keeps the process alive, with the branch prepared, until the parent closes it.
			Thread.sleep(60000);
		}
	}

	@AfterAll
	static void stop() {
		TMServer.shutdown();
		Configuration.shutdown();
	}

	@Test
	void restartAsksTheRecordedRecoveryCoordinatorUntilItDecides() throws Exception {
		Path xaDir = Files.createTempDirectory("xa");
		System.setProperty("test.xa.dir", xaDir.toString());
		Path logDir = Files.createTempDirectory("tmlog");
		int port = ForeignOts.freePort();
		ORB orb = ForeignOts.orbForTests();
		ForeignOts.status = Status.StatusUnknown;
		// Passed to the child as a string, because an object reference cannot cross the process
		// boundary otherwise.
		String rc = orb.object_to_string(ForeignOts.recoveryCoordinator(orb));
		try (ForkedJVM tm = new ForkedJVM(PreparedTM.class, List.of("-Dtest.xa.dir=" + xaDir,
				"-Dcom.sun.corba.ee.ORBServerHost=localhost"), String.valueOf(port), logDir.toString(), rc)) {
			assertEquals("0", tm.expect("VOTE ")); // VoteCommit
			tm.close(); // the TM dies
			tm.waitFor(30);
		}
		// The prepared branch outlives the killed process.
		assertEquals(1, TestXAResource.prepared("R").size());

		// Same name, port and log directory as the child, so this TM starts from the child's log.
		TMServer.init("otsrec", port, logDir.toString());
		for (int i = 0; i < 100 && ForeignOts.calls.size() < 2; i++)
			Thread.sleep(100);
		// Both replays got StatusUnknown, so no decision may have been applied.
		assertEquals(List.of("replay true", "replay true"), ForeignOts.calls.subList(0, 2));
		assertEquals(1, TestXAResource.prepared("R").size(), "unknown outcome: still in doubt");

		// The next replay receives a commit answer.
		ForeignOts.status = Status.StatusCommitted;
		for (int i = 0; i < 100 && !TestXAResource.prepared("R").isEmpty(); i++)
			Thread.sleep(100);
		// The prepare happened in the forked JVM, so this process records only the commit.
		assertEquals(List.of("commit"), TestXAResource.calls("R"));
		assertTrue(TestXAResource.prepared("R").isEmpty());
	}
}
