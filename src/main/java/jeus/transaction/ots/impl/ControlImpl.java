/*
 * Control servant whose two accessors return null for both the terminator and the coordinator;
 * neither throws Unavailable, so callers get no object back to use.
 */
package jeus.transaction.ots.impl;

import org.omg.CosTransactions.ControlPOA;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.Terminator;
import org.omg.CosTransactions.Unavailable;

public class ControlImpl extends ControlPOA {

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.ControlOperations#get_terminator()
     */
    public Terminator get_terminator() throws Unavailable {
	return null;
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.ControlOperations#get_coordinator()
     */
    public Coordinator get_coordinator() throws Unavailable {
	return null;
    }

}
