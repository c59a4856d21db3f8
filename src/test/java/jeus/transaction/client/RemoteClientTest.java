/*
 * Drives transactions from a plain client JVM against a TM server in a forked JVM running
 * TMProcess. call imitates a host remote call: it sends the client's propagation context in hex
 * with a "work" command, and reads the reply context back into the client. The server then enlists
 * a TestXAResource of the named RM. calls reads that RM's recorded calls from the server, so tests
 * can check what commit, rollback or timeout did there. xa sends remote XA prepare and commit
 * frames directly and waits for the code that comes back. endLeftover invalidates any remote GTID
 * a test left behind, so the next test's begin is not refused.
 */
package jeus.transaction.client;

import static javax.transaction.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.ForkedJVM;
import jeus.transaction.TMProcess;
import jeus.transaction.XidImpl;
import jeus.transaction.comm.TMLink;

/** This JVM is a plain client with no TM server of its own; the TM server runs in a forked JVM. */
class RemoteClientTest {
	/**
	 * One static client UserTransaction that every test shares.
	 */
	static final UserTransaction ut = ClientUserTransactionImpl.userTx;
	static ForkedJVM server;

	@BeforeAll
	static void startServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The arguments follow TMProcess's order: port, server name, log directory.
		server = new ForkedJVM(TMProcess.class, List.of(), String.valueOf(port), "tm1", Files.createTempDirectory("tmlog").toString());
		// Waits for the READY line so the server listens before any test sends to it.
		server.expect("READY");
	}

	@AfterEach
	void endLeftover() {
		RemoteGTID g = TMClient.getRemoteGTID();
		if (g != null)
			g.invalidate();
	}

	@AfterAll
	static void stopServer() throws Exception {
		// "exit" makes the server shut its TM down and exit before the process is closed.
		server.send("exit");
		server.waitFor(30);
		server.close();
	}

	/** The host's remote call: the context goes out, the server enlists rm, its reply context comes back. */
	static void call(String rm, int vote) throws Exception {
		// The vote is sent as a decimal XA code, which the server's resource returns or throws at
		// prepare.
		server.send("work " + HexFormat.of().formatHex(ContextSenderReceiver.getPropagationContext()) + " " + rm + " " + vote);
		// Reading the reply context brings the server's part of the transaction into the client,
		// which is why the remote GTID is no longer unspecified afterwards.
		ContextSenderReceiver.readTMCtx(HexFormat.of().parseHex(server.expect("CTX")));
	}

	static String calls(String rm) throws Exception {
		server.send("calls " + rm);
		return server.expect("CALLS");
	}

	@Test
	void commitOnTheClientCommitsTheServersBranch() throws Exception {
		ut.begin();
		call("rmA", XAResource.XA_OK);
		assertFalse(TMClient.getRemoteGTID().isUnspecified());
		ut.commit();
		assertEquals(STATUS_NO_TRANSACTION, ut.getStatus());
		// The answer is a List's toString, so endsWith " commit1]" checks that the last call was a
		// one-phase commit with a single branch.
		assertTrue(calls("rmA").endsWith(" commit1]"));
	}

	@Test
	void rollbackAndRollbackOnlyRollBackWhileStatusFollows() throws Exception {
		assertEquals(STATUS_NO_TRANSACTION, ut.getStatus());
		ut.begin();
		assertEquals(STATUS_ACTIVE, ut.getStatus());
		call("rmB", XAResource.XA_OK);
		ut.rollback();
		assertEquals(STATUS_NO_TRANSACTION, ut.getStatus());
		assertTrue(calls("rmB").endsWith(" rollback]"));

		ut.begin();
		call("rmC", XAResource.XA_OK);
		ut.setRollbackOnly();
		assertEquals(STATUS_MARKED_ROLLBACK, ut.getStatus());
		assertTrue(ClientUserTransactionImpl.getRollbackOnly());
		assertThrows(RollbackException.class, ut::commit);
		assertEquals(STATUS_NO_TRANSACTION, ut.getStatus());
		assertTrue(calls("rmC").endsWith(" rollback]"));
	}

	@Test
	void timeoutShorterThanTheWorkFailsTheCommit() throws Exception {
		// The 1-second timeout applies only to this begin; finally restores 0 so the other tests
		// are not affected.
		ut.setTransactionTimeout(1);
		try {
			ut.begin();
		} finally {
			ut.setTransactionTimeout(0);
		}
		call("rmD", XAResource.XA_OK);
		// Sleeping 2500 outlasts the 1-second timeout, so the commit finds the transaction rolled
		// back.
		Thread.sleep(2500);
		assertThrows(RollbackException.class, ut::commit);
		assertEquals(STATUS_NO_TRANSACTION, ut.getStatus());
		assertTrue(calls("rmD").endsWith(" rollback]"));
	}

	@Test
	void secondBeginThrowsAndATransactionTheServerNeverSawJustEnds() throws Exception {
		ut.begin();
		assertThrows(NotSupportedException.class, ut::begin);
		// The server never joined this transaction, so the commit simply ends it; a second commit
		// has none and throws IllegalStateException.
		ut.commit();
		assertEquals(STATUS_NO_TRANSACTION, ut.getStatus());
		assertThrows(IllegalStateException.class, ut::commit);
	}

	/** Frames 26/27 for the root a client began; the answer comes back as frame 16. */
	static byte xa(RemoteGTID g, boolean prepare) throws Exception {
		// The collector waits for exactly one answer.
		g.collector.setTotalNum(1);
		// Registering g in pending lets the incoming answer frame find this collector; finally
		// removes it even when the wait fails.
		TMClient.pending.put(g, g);
		try {
			TMLink link = TMClient.linkManager.getLink(g.getTMInfo());
			if (prepare)
				link.remoteXAPrepare(g.getLTID());
			else
				link.remoteXACommit(g.getLTID(), true);
			// Returns the XA code from the answer, waiting at most 10000.
			return g.collector.waiting(10000);
		} finally {
			TMClient.pending.remove(g);
		}
	}

	/** The first transaction carries an external Xid (context -3): the server's branch uses its gtrid. */
	@Test
	void remoteXAFramesAnswerTheXACodes() throws Exception {
		// Starts the client transaction from an external Xid with gtrid 7A7B7C and format id 99.
		TMClient.create(new XidImpl(new byte[] { 0x7a, 0x7b, 0x7c }, new byte[] { 1 }, 99), 0);
		call("rmE", XAResource.XA_OK);
		RemoteGTID g = TMClient.getRemoteGTID();
		assertEquals(XAResource.XA_OK, xa(g, true));
		server.send("prepared rmE");
		String p = server.expect("PREPARED");
		// The server's prepared branch carries the external gtrid, which the hex string of its Xid
		// shows.
		assertTrue(p.contains(".7A7B7C."), p);
		assertEquals(XAResource.XA_OK, xa(g, false));
		assertTrue(calls("rmE").endsWith(" prepare, commit]"));
		// After the commit the server has no root for this ltid, so a new prepare answers
		// XA_RBTIMEOUT.
		assertEquals(XAException.XA_RBTIMEOUT, xa(g, true), "no root any more");
		g.invalidate();

		ut.begin();
		// The server's resource throws XA_RBROLLBACK at prepare, and that code comes back as the
		// prepare answer with no commit.
		call("rmF", XAException.XA_RBROLLBACK);
		g = TMClient.getRemoteGTID();
		assertEquals(XAException.XA_RBROLLBACK, xa(g, true));
		assertFalse(calls("rmF").contains("commit"));
		g.invalidate();
	}
}
