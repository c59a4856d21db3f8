package jeus.transaction.example;

import jeus.transaction.TMServer;

/**
 * Does the host application server's part and no more: starts the TM server with
 * the port, server name and log directory given on the command line, and shuts it
 * down at the end of standard input or on SIGTERM.
 *
 * Usage: StartTMServer port serverName logDir
 */
public final class StartTMServer {
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: StartTMServer port serverName logDir");
			System.exit(2);
		}
		TMServer.init(args[1], Integer.parseInt(args[0]), args[2]);
		Runtime.getRuntime().addShutdownHook(new Thread(TMServer::shutdown));
		System.out.println("TM server " + args[1] + " listening on port " + args[0] + ", log in " + args[2]);
		while (System.in.read() != -1) {
		}
		System.exit(0);
	}
}
