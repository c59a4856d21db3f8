/*
 * Starts a TM server the way the host does, checks that it listens on the given port and writes
 * HOWL log files, then stops it. It checks that the port is closed and that a second start on the
 * same log directory succeeds. freePort is shared by the other test classes.
 */
package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The host's start and stop of a TM server, twice on the same log directory. */
class TMServerTest {

	/**
	 * Binds port 0 so the system picks a free port; the socket closes on return, so a TM can bind
	 * that port.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void startListensAndLogsThenStopsAndStartsAgain() throws Exception {
		Path logDir = Files.createTempDirectory("tmlog");
		int port = freePort();

		TMServer.init("tm1", port, logDir.toString());
		assertTrue(TMServer.isInitialized());
		assertEquals(port, TMServer.getTMInfo().getPort());
		new Socket(TMServer.getTMInfo().getHost(), port).close();
		try (var files = Files.walk(logDir)) {
			assertTrue(files.map(Path::toFile).anyMatch(File::isFile), "HOWL log files under " + logDir);
		}
		TMServer.shutdown();
		assertFalse(TMServer.isInitialized());
		// After shutdown TMInfo may be null, so the host falls back to localhost; the connection
		// must be refused.
		assertThrows(IOException.class, () -> new Socket(TMServer.getTMInfo() == null ? "localhost" : TMServer.getTMInfo().getHost(), port).close());

		TMServer.init("tm1", port, logDir.toString());
		assertTrue(TMServer.isInitialized());
		TMServer.shutdown();
	}
}
