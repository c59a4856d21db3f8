/*
 * A CosTransactions Terminator servant whose commit and rollback return at once, ignoring
 * report_heuristics.
 */
package jeus.transaction.ots.impl;

import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.TerminatorPOA;

public class TerminatorImpl extends TerminatorPOA {

	public TerminatorImpl() {
	}

	public void commit(boolean report_heuristics) throws HeuristicMixed, HeuristicHazard {
	}

	public void rollback() {
	}
}
