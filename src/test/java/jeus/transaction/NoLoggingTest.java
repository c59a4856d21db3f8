/*
 * Checks that with jeus.tm.noLogging set, the TM uses a NullLogManager, a two-resource transaction
 * still prepares and commits, and the log directory stays empty.
 */
package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jeus.transaction.logging.NullLogManager;

import org.junit.jupiter.api.Test;

/** jeus.tm.noLogging=true: transactions commit and no log is written. */
class NoLoggingTest {
	static {
		// Set in the static initializer so the value is in place before TMServer.init reads it.
		System.setProperty("jeus.tm.noLogging", "true");
	}

	@Test
	void twoPhaseCommitWritesNoLog() throws Exception {
		Path logDir = Files.createTempDirectory("tmlog");
		TMServer.init("nolog", TMServerTest.freePort(), logDir.toString());
		try {
			assertInstanceOf(NullLogManager.class, TMServer.getLogManager());
			TransactionManagerImpl tm = new TransactionManagerImpl();
			tm.begin();
			tm.getTransaction().enlistResource(new TestXAResource("N1"));
			tm.getTransaction().enlistResource(new TestXAResource("N2"));
			tm.commit();
			for (String rm : List.of("N1", "N2")) {
				List<String> calls = TestXAResource.calls(rm);
				assertEquals(List.of("prepare", "commit"), calls.subList(calls.size() - 2, calls.size()));
			}
		} finally {
			TMServer.shutdown();
		}
		// Checked after shutdown, so nothing written while closing the log is missed.
		try (var files = Files.list(logDir)) {
			assertEquals(0, files.count());
		}
	}
}
