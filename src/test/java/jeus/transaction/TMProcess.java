package jeus.transaction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HexFormat;

import javax.transaction.xa.Xid;

import jeus.transaction.resources.LocalXAResourceWrapper;

/**
 * A TM server JVM for the tests, doing what the host server does around a remote call.
 * Args: port serverName logDir. Commands on standard input, one answer line each:
 * "work CTX RM VOTE" takes the hex context CTX as a called server does, enlists a
 * TestXAResource of RM voting VOTE, checks the registration, answers "CTX reply" and
 * dissociates; "register RM" registers RM's factory; "prepared RM" and "calls RM" answer
 * what that RM holds and got; "exit" shuts the TM down. Words after VOTE in "work":
 * "local" also enlists a non-XA last resource "RM-L", "sync" registers a JeusSynchronization
 * recording under RM, "flush" then flushes the transaction from this TM, "hang" makes RM's
 * commit wait until the JVM ends. "info" answers this TM's TMInfo bytes in hex.
 */
public final class TMProcess {
	public static void main(String[] args) throws Exception {
		TMServer.init(args[1], Integer.parseInt(args[0]), args[2]);
		System.out.println("READY " + TMServer.getTMInfo().getPort());
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = r.readLine()) != null;) {
			String[] c = line.split(" ");
			try {
				switch (c[0]) {
				case "work":
					ContextSenderReceiver.readTMCtx(HexFormat.of().parseHex(c[1]));
					TestXAResource rsc = Arrays.asList(c).contains("hang") ? new Hanging(c[2]) : new TestXAResource(c[2]);
					rsc.vote = Integer.parseInt(c[3]);
					TransactionImpl tx = TMServer.getCoordinator().getTransaction();
					tx.enlistResource(rsc);
					for (int i = 4; i < c.length; i++) {
						if (c[i].equals("local"))
							tx.enlistLocalXAResource(new LocalRsc(c[2] + "-L"));
						else if (c[i].equals("sync"))
							tx.registerSynchronization(new Sync(c[2]));
						else if (c[i].equals("flush"))
							tx.flush();
					}
					ServerContextSenderReceiver.checkTransaction();
					byte[] reply = ContextSenderReceiver.getPropagationContext();
					TMServer.disconnectContext();
					System.out.println("CTX " + HexFormat.of().formatHex(reply));
					break;
				case "register":
					TMCommonService.registerDataSource(new TestXAResource.Factory(c[1]), c[1]);
					System.out.println("OK");
					break;
				case "info":
					System.out.println("INFO " + HexFormat.of().formatHex(TMServer.getTMInfo().toBytes()));
					break;
				case "prepared":
					System.out.println("PREPARED " + TestXAResource.prepared(c[1]));
					break;
				case "calls":
					System.out.println("CALLS " + TestXAResource.calls(c[1]));
					break;
				case "exit":
					TMServer.shutdown();
					System.exit(0);
				}
			} catch (Throwable t) {
				t.printStackTrace(System.out);
				System.out.println("ERROR " + t);
			}
		}
	}

	/** An XA resource whose commit does not return. */
	static final class Hanging extends TestXAResource {
		Hanging(String rm) {
			super(rm);
		}

		public void commit(Xid xid, boolean onePhase) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A non-XA resource of the host's local transactions, recording under rm. */
	static final class LocalRsc extends LocalXAResourceWrapper {
		private final String rm;

		LocalRsc(String rm) {
			this.rm = rm;
		}

		public void start(Xid xid, int flags) {
		}

		public void commit(Xid xid, boolean onePhase) {
			TestXAResource.calls.add(rm + " commit1");
		}

		public void rollback(Xid xid) {
			TestXAResource.calls.add(rm + " rollback");
		}

		public void enforceEnd() {
		}
	}

	/** Records its calls under rm. */
	static final class Sync implements JeusSynchronization {
		private final String rm;

		Sync(String rm) {
			this.rm = rm;
		}

		public void beforeCompletion() {
			TestXAResource.calls.add(rm + " before");
		}

		public void afterCompletion(int status) {
			TestXAResource.calls.add(rm + " after" + status);
		}

		public void flush() {
			TestXAResource.calls.add(rm + " flush");
		}

		public void timeOut(int timeout) {
		}

		public void resetTransaction() {
		}
	}
}
