package jeus.transaction.ots;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_OTS0;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * Holds the ORB and the POAs of the OTS part of the TM.
 * <p>
 * The ORB is the one the host hands in with {@link #setORB(ORB)}; without one, an ORB is created on first use
 * (its class may be chosen with the system property jeus.CORBA.ORBClass).
 * <p>
 * Every OTS servant (CoordinatorImpl, RecoveryCoordinatorImpl, ResourceImpl) lives in "OTSCoordinatorPOA". A POA
 * cannot assign both system and user ids, so the POA uses USER_ID, RETAIN and UNIQUE_ID: ResourceImpl and
 * RecoveryCoordinatorImpl activate themselves with ids derived from their transaction id, so every servant must
 * be activated with activate_object_with_id (activate_object raises WrongPolicy here).
 */
public final class Configuration {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	private static ORB orb;
	private static boolean ownORB;
	private static final Map<String, POA> poas = new HashMap<String, POA>();

	private Configuration() {
	}

	/** Makes the TM use the host's ORB. The POAs of an earlier ORB are forgotten. */
	public static synchronized void setORB(ORB hostORB) {
		shutdown();
		orb = hostORB;
	}

	public static synchronized ORB getORB() {
		if (orb == null) {
			Properties props = new Properties();
			try {
				String orbClass = System.getProperty("jeus.CORBA.ORBClass");
				if (orbClass != null) {
					props.setProperty("org.omg.CORBA.ORBClass", orbClass);
				}
				// the management library of the default ORB cannot type some Java 17 classes unless told to skip them
				if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
					System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
				}
			} catch (SecurityException e) {
				if (logger.isLoggable(JeusMessage_OTS0._1002_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1002_LEVEL, "Configuration", "getORB", JeusMessage_OTS0._1002, e);
				}
			}
			orb = ORB.init(new String[0], props);
			ownORB = true;
		}
		return orb;
	}

	/** Returns the POA of that name under the RootPOA, creating it (and activating its manager) on first use. */
	public static synchronized POA getPOA(String name) {
		POA poa = poas.get(name);
		if (poa == null) {
			try {
				POA rootPOA = POAHelper.narrow(getORB().resolve_initial_references("RootPOA"));
				Policy[] policies = new Policy[] {
						rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
						rootPOA.create_servant_retention_policy(ServantRetentionPolicyValue.RETAIN),
						rootPOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.UNIQUE_ID) };
				poa = rootPOA.create_POA(name, rootPOA.the_POAManager(), policies);
				rootPOA.the_POAManager().activate();
			} catch (Exception e) {
				INTERNAL internal = new INTERNAL("Creating the POA " + name + " failed.");
				internal.initCause(e);
				throw internal;
			}
			poas.put(name, poa);
			if (logger.isLoggable(JeusMessage_OTS0._1001_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1001_LEVEL, "Configuration", "getPOA", JeusMessage_OTS0._1001);
			}
		}
		return poa;
	}

	/** Destroys the POAs made here and forgets the ORB; an ORB created here is destroyed too. */
	public static synchronized void shutdown() {
		for (POA poa : poas.values()) {
			try {
				poa.destroy(false, false);
			} catch (RuntimeException e) {
				if (logger.isLoggable(JeusMessage_OTS0._1205_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1205_LEVEL, "Configuration", "shutdown", JeusMessage_OTS0._1205, e);
				}
			}
		}
		poas.clear();
		if (ownORB && orb != null) {
			orb.destroy();
		}
		orb = null;
		ownORB = false;
	}
}
