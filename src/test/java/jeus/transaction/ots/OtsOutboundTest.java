/*
 * Checks the reverse direction, where a transaction begun here with the shared tm has one local
 * TestXAResource enlisted. The root's OTS Coordinator is then handed to CORBA objects made by
 * ForeignOts. The tests compare the order of calls seen by those objects, recorded in
 * ForeignOts.calls, with the XA calls of the local resource. Every test that begins a transaction
 * also ends it, by commit or by rollback, so the next begin on the shared tm starts clean.
 */
package jeus.transaction.ots;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import javax.transaction.RollbackException;
import javax.transaction.xa.Xid;

import jeus.transaction.TMServer;
import jeus.transaction.TestXAResource;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.XidImpl;
import jeus.transaction.ots.jta.JTAResource;
import jeus.transaction.root.RootCoordinator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.Vote;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** CORBA parties take part, through its OTS Coordinator, in a transaction begun here. */
class OtsOutboundTest {
	/**
	 * Shared by every test in the class. A transaction left open by one test would carry into the
	 * next begin.
	 */
	static final TransactionManagerImpl tm = new TransactionManagerImpl();
	static ORB orb;

	@BeforeAll
	static void start() throws Exception {
		int port = ForeignOts.freePort();
		TMServer.init("otsout", port, Files.createTempDirectory("tmlog").toString());
		orb = ForeignOts.orbForTests();
	}

	@AfterAll
	static void stop() {
		TMServer.shutdown();
		Configuration.shutdown();
	}

	static Coordinator begin(TestXAResource xa) throws Exception {
		tm.begin();
		tm.getTransaction().enlistResource(xa);
		// The cast holds because the transaction was begun here, which makes this TM's coordinator
		// the root.
		return ((RootCoordinator) TMServer.getCoordinator()).getOTSCoordinator();
	}

	@Test
	void registeredResourceAndSynchronizationFollowTheCommit() throws Exception {
		ForeignOts.calls.clear();
		ForeignOts.vote = Vote.VoteCommit;
		Coordinator coord = begin(new TestXAResource("out1"));
		RecoveryCoordinator rc = coord.register_resource(ForeignOts.resource(orb, "r"));
		coord.register_synchronization(ForeignOts.synchronization(orb));

		// A recovery coordinator asked while the transaction is still running answers
		// StatusActive.
		assertEquals(Status.StatusActive, rc.replay_completion(null));
		assertEquals(Status.StatusActive, coord.get_status());
		assertTrue(coord.is_same_transaction(coord));
		// With no subtransactions, the transaction is its own top-level transaction, so both
		// hashes are equal.
		assertEquals(coord.hash_transaction(), coord.hash_top_level_tran());

		tm.commit();
		// Expected order: before_completion first, then prepare and commit on the registered
		// resource, then after_completion carrying the committed status as an int.
		assertEquals(List.of("before", "r prepare", "r commit", "after " + Status._StatusCommitted), ForeignOts.calls);
		List<String> xa = TestXAResource.calls("out1");
		// Only the last two XA calls are checked.
		assertEquals(List.of("prepare", "commit"), xa.subList(xa.size() - 2, xa.size()));
	}

	@Test
	void rollbackVoteRollsAllBack() throws Exception {
		ForeignOts.calls.clear();
		ForeignOts.vote = Vote.VoteRollback;
		Coordinator coord = begin(new TestXAResource("out2"));
		coord.register_resource(ForeignOts.resource(orb, "r"));

		// A single rollback vote from the foreign resource turns tm.commit into a
		// RollbackException and rolls back the local XA resource.
		assertThrows(RollbackException.class, tm::commit);
		assertEquals("r prepare", ForeignOts.calls.get(0));
		assertTrue(TestXAResource.calls("out2").contains("rollback"));
	}

	@Test
	void rollbackOnlyMarksTheTransactionAndRefusesResources() throws Exception {
		ForeignOts.calls.clear();
		Coordinator coord = begin(new TestXAResource("out3"));
		coord.rollback_only();
		assertEquals(Status.StatusMarkedRollback, coord.get_status());
		// Once the transaction is marked rollback-only, registering a new resource is refused with
		// TRANSACTION_ROLLEDBACK.
		assertThrows(TRANSACTION_ROLLEDBACK.class, () -> coord.register_resource(ForeignOts.resource(orb, "r")));
		tm.rollback();
		// Nothing was registered, so the foreign side must see no calls at all.
		assertEquals(List.of(), ForeignOts.calls);
	}

	@Test
	void aResourceThatIsGoneCountsAsCompleted() throws Exception {
		Resource gone = ForeignOts.resource(orb, "gone");
		POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		// Deactivating the servant makes every later call on its reference fail.
		root.deactivate_object(root.reference_to_id(gone));
		JTAResource rsc = new JTAResource(gone);
		// An arbitrary xid; the test passes as long as none of the three calls below throws.
		Xid xid = new XidImpl(new byte[] { 1 }, new byte[] { 2 }, 1);
		rsc.commit(xid, false);
		rsc.rollback(xid);
		rsc.forget(xid);
	}
}
