package jeus.transaction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second JVM for the tests, with the tests' class path: its main class gets args,
 * the system properties given as "-Dk=v" strings, lines on its standard input, and
 * its output lines are read back with {@link #expect(String)}.
 */
public final class ForkedJVM implements AutoCloseable {
	private final Process process;
	private final PrintWriter in;
	private final BlockingQueue<String> out = new LinkedBlockingQueue<>();

	public ForkedJVM(Class<?> main, List<String> props, String... args) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(props);
		cmd.add(main.getName());
		cmd.addAll(List.of(args));
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		in = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;) {
					out.add(l);
				}
			} catch (IOException e) {
				// the process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	public void send(String line) {
		in.println(line);
	}

	/** The rest of the first output line that starts with prefix; other lines are echoed. */
	public String expect(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		for (;;) {
			String l = out.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (l == null)
				throw new AssertionError("no line " + prefix + " from " + process);
			if (l.startsWith(prefix))
				return l.substring(prefix.length()).trim();
			System.out.println("[forked] " + l);
		}
	}

	public int waitFor(long seconds) throws InterruptedException {
		if (!process.waitFor(seconds, TimeUnit.SECONDS))
			throw new AssertionError("still running: " + process);
		return process.exitValue();
	}

	public void close() {
		process.destroyForcibly();
	}
}
