/*
 * A coordinator, via CoordinatorImpl, that can also be registered as a CosTransactions Resource.
 * Each of the five Resource operations does nothing here.
 */
package jeus.transaction.ots.impl;

import jeus.transaction.GTID;
import jeus.transaction.root.RootCoordinator;

import org.omg.CosTransactions.HeuristicCommit;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.HeuristicRollback;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Vote;

public class SubCoordinator extends CoordinatorImpl implements Resource {

	public SubCoordinator(GTID gtid, RootCoordinator coord) {
		super(gtid, coord);
	}

	@Override
	public Vote prepare() throws HeuristicMixed, HeuristicHazard {
		// Returns null rather than a Vote, and the other four operations return without any
		// action.
		return null;
	}

	@Override
	public void rollback() throws HeuristicCommit, HeuristicMixed, HeuristicHazard {
	}

	@Override
	public void commit() throws NotPrepared, HeuristicRollback, HeuristicMixed, HeuristicHazard {
	}

	@Override
	public void commit_one_phase() throws HeuristicHazard {
	}

	@Override
	public void forget() {
	}
}
