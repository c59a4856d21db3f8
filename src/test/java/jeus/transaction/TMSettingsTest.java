/*
 * Runs transactions on one TM that every test shares, started with four tm properties set in the
 * class's static initializer before TMServer.init reads them. With 2pc forced, even a single
 * resource is prepared; with join disabled, re-enlisting the same RM starts a second branch. A
 * destroy timeout of 300, checked every 200, rolls back and removes a transaction left behind
 * after its timeout. The calls list is cleared before each test so it holds only that test's
 * calls.
 */
package jeus.transaction;

import static jeus.transaction.LocalTransactionTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.xa.XAResource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Transactions under jeus.tm.use-2pc-always, jeus.tm.disableJoin and a short jeus.tm.destroy-timeout. */
class TMSettingsTest {
	static {
		System.setProperty("jeus.tm.use-2pc-always", "true");
		System.setProperty("jeus.tm.disableJoin", "true");
		System.setProperty("jeus.tm.destroy-timeout", "300");
		System.setProperty("jeus.tm.destroy-timeout-check-interval", "200");
	}

	@BeforeAll
	static void start() throws Exception {
		TMServer.init("tm3s", TMServerTest.freePort(), Files.createTempDirectory("tmlog").toString());
	}

	@AfterAll
	static void stop() {
		TMServer.shutdown();
	}

	@BeforeEach
	void clear() {
		TestXAResource.calls.clear();
	}

	@Test
	void oneResourceIsPreparedThenCommitted() throws Exception {
		begin(0, new Rec("a"));
		tm.commit();
		// With 2pc forced, a lone resource gets prepare and then commit instead of a one-phase
		// commit.
		assertEquals(List.of("start", "status PREPARING", "prepare", "logged true", "commit"), calls("a"));
	}

	@Test
	void reEnlistOfTheSameRMStartsANewBranch() throws Exception {
		Rec a1 = new Rec("a");
		TransactionImpl tx = begin(0, a1);
		tx.delistResource(a1, XAResource.TMSUCCESS);
		tx.enlistResource(new Rec("a"));
		tm.rollback();
		// Join is disabled, so the second enlistment starts a new branch and each of the two
		// branches is rolled back.
		assertEquals(List.of("start", "end", "start", "rollback", "rollback"), calls("a"));
	}

	@Test
	void cleanupRollsBackAndRemovesAnAbandonedTimedOutTransaction() throws Exception {
		begin(1, new Rec("a"));
		// Copied into a local variable so the lambda below can use it.
		long abandoned = ltid;
		// Waits until the cleanup has removed the root coordinator of the abandoned transaction.
		waitUntil(() -> TMServer.getRootCoordinator(abandoned) == null);
		assertEquals(List.of("start", "rollback"), calls("a"));
		// Its transaction was removed, so this commit throws IllegalStateException and the status
		// is no transaction.
		assertThrows(IllegalStateException.class, tm::commit);
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
	}
}
