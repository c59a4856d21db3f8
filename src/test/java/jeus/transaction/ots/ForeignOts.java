package jeus.transaction.ots;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.omg.CORBA.ORB;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.RecoveryCoordinatorHelper;
import org.omg.CosTransactions.RecoveryCoordinatorPOA;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.ResourceHelper;
import org.omg.CosTransactions.ResourcePOA;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.Synchronization;
import org.omg.CosTransactions.SynchronizationHelper;
import org.omg.CosTransactions.SynchronizationPOA;
import org.omg.CosTransactions.Vote;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * The parts of a foreign OTS party for the tests, served by the RootPOA of an ORB: a Resource voting
 * {@link #vote}, a Synchronization and a RecoveryCoordinator answering {@link #status}; all record their
 * calls in {@link #calls}.
 */
public final class ForeignOts {
	static {
		// the ORB listens and writes its references on the loopback host
		System.setProperty("com.sun.corba.ee.ORBServerHost", "localhost");
	}

	public static final List<String> calls = new CopyOnWriteArrayList<>();
	public static volatile Vote vote = Vote.VoteCommit;
	public static volatile Status status = Status.StatusCommitted;

	private ForeignOts() {
	}

	static int freePort() throws java.io.IOException {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The TM's ORB (Configuration), shared by the foreign party of the tests. */
	public static ORB orbForTests() {
		return Configuration.getORB();
	}

	static org.omg.CORBA.Object serve(ORB orb, Servant servant) throws Exception {
		POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		root.the_POAManager().activate();
		return root.servant_to_reference(servant);
	}

	public static Resource resource(ORB orb, String name) throws Exception {
		return ResourceHelper.narrow(serve(orb, new ResourcePOA() {
			public Vote prepare() {
				calls.add(name + " prepare");
				return vote;
			}

			public void rollback() {
				calls.add(name + " rollback");
			}

			public void commit() {
				calls.add(name + " commit");
			}

			public void commit_one_phase() {
				calls.add(name + " commit1");
			}

			public void forget() {
				calls.add(name + " forget");
			}
		}));
	}

	public static Synchronization synchronization(ORB orb) throws Exception {
		return SynchronizationHelper.narrow(serve(orb, new SynchronizationPOA() {
			public void before_completion() {
				calls.add("before");
			}

			public void after_completion(Status s) {
				calls.add("after " + s.value());
			}
		}));
	}

	public static RecoveryCoordinator recoveryCoordinator(ORB orb) throws Exception {
		return RecoveryCoordinatorHelper.narrow(serve(orb, new RecoveryCoordinatorPOA() {
			public Status replay_completion(Resource r) {
				calls.add("replay " + (r != null));
				return status;
			}
		}));
	}
}
