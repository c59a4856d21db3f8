package jeus.transaction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HexFormat;

/**
 * A TM server JVM for the tests, doing what the host server does around a remote call.
 * Args: port serverName logDir. Commands on standard input, one answer line each:
 * "work CTX RM VOTE" takes the hex context CTX as a called server does, enlists a
 * TestXAResource of RM voting VOTE, checks the registration, answers "CTX reply" and
 * dissociates; "register RM" registers RM's factory; "prepared RM" and "calls RM" answer
 * what that RM holds and got; "exit" shuts the TM down.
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
					TestXAResource rsc = new TestXAResource(c[2]);
					rsc.vote = Integer.parseInt(c[3]);
					TMServer.getCoordinator().getTransaction().enlistResource(rsc);
					ServerContextSenderReceiver.checkTransaction();
					byte[] reply = ContextSenderReceiver.getPropagationContext();
					TMServer.disconnectContext();
					System.out.println("CTX " + HexFormat.of().formatHex(reply));
					break;
				case "register":
					TMCommonService.registerDataSource(new TestXAResource.Factory(c[1]), c[1]);
					System.out.println("OK");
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
}
