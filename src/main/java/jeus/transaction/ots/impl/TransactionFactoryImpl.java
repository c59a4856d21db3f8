package jeus.transaction.ots.impl;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_OTS0;

import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.ControlHelper;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.TransactionFactoryPOA;
import org.omg.PortableServer.POA;

public class TransactionFactoryImpl extends TransactionFactoryPOA {

	private POA m_poa;
	private final static JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	/**
	 * Takes the reference to the POA we were instantiated from
	 * 
	 * @param poa the POA to use when creating new controls
	 */
	public TransactionFactoryImpl(POA poa) {
		m_poa = poa;
	}

	/**
	 * Creates a new control instance, activates it in the POA and returns its reference.
	 * 
	 * @return the control reference, or null if the control cannot be
	 *         registered with the POA
	 */
	public Control create(int time_out) {
		ControlImpl ctl = new ControlImpl();
		try {
			byte[] id = m_poa.activate_object(ctl);
			return ControlHelper.narrow(m_poa.id_to_reference(id));
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_OTS0._1404_LEVEL)) {
				logger.log(JeusMessage_OTS0._1404_LEVEL, JeusMessage_OTS0._1404, t);
			}
			return null;
		}
	}

	/**
	 * Creates a new control when receiving a propagation context.
	 * 
	 * @return the control reference, or null if the control cannot be
	 *         registered with the POA
	 */
	public Control recreate(PropagationContext ctx) {
		ControlImpl ctl = new ControlImpl();
		try {
			byte[] id = m_poa.activate_object(ctl);
			return ControlHelper.narrow(m_poa.id_to_reference(id));
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_OTS0._1405_LEVEL)) {
				logger.log(JeusMessage_OTS0._1405_LEVEL, JeusMessage_OTS0._1405, t);
			}
			return null;
		}
	}

}
