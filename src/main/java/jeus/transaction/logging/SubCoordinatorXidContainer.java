package jeus.transaction.logging;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.net.impl.NodeInfo;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.XidImpl;
import jeus.transaction.comm.RootCoordinatorProxy;
import jeus.transaction.comm.TMLink;
import jeus.transaction.sub.SubCoordinator;
import jeus.transaction.util.XidConcurrentHashMap;
import jeus.transaction.util.XidHashMap;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TMRecovery0;

/**
 * The class {@code SubCoordinatorXidContainer} is a class to manage the in-completed transaction for the sub coordinator. It will keep a Map of the in-completed transaction of the sub coordinator. <BR>
 * The in-completed transactions will be added to the Map when the sub coordinator is created and will be removed when the sub coordinator is finished with contacting with the root coordinator. <BR>
 * In sub coordinator level, there is recovery manager which can get the information of the in-completed transaction and finish pending transactions using the information provided by the sub coordinator container. <BR>
 * The information should be controlled concurrently. <BR>
 * for performance of this class, the protection method uses internally synchronized concurerntMap stuff.
 * <p>
 * key : Xid  value :
 * 
 * If the value is a SubCoordinator, then it indicates that the sub coordinator
 * has the in-completed transaction.
 * If the value is Set type, then it indicates that the participants are
 * pending or in-doubt state.
 * 
 */
final class SubCoordinatorXidContainer
{
    private final ConcurrentMap<Xid, Object> inCompletedXidMap= new XidConcurrentHashMap();
    
    private static final JeusLogger logger= JeusLogger.getLogger("jeus.transaction.recovery");

	/**
	 * put the xid which is pending state to the inCompletedXidMap
	 * the filtering is done in the code out of here
	 * 
	 * 
	 * @param xid
	 * 		the xid which is pending state
	 * @param info
	 * 		referenceinfo of the participant which has pending state
	 */
	public final void putRecoverXidMap(Xid xid, ReferenceInfo info)
	{
        Set<ReferenceInfo> newReferenceInfoSet= new HashSet<ReferenceInfo>(); 
        Object obj= inCompletedXidMap.putIfAbsent(xid, newReferenceInfoSet);
        Set<ReferenceInfo> referenceInfoSet= (obj == null)?newReferenceInfoSet:(Set)obj;
        referenceInfoSet.add(info);
	}
	
	/**
	 * put the incompleted coord : it may be prepared or pending state. 
	 * @param coord	coordinator of the incompleted state
	 */
	public final void putRecoverXidMap(SubCoordinator coord)
	{
        GTID gtid= coord.getGTID();
        if (logger.isLoggable(JeusMessage_TMRecovery0._1302_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1302_LEVEL, "SubCoordinatorXidContainer", 
                    "putRecoverXidMap", JeusMessage_TMRecovery0._1302, new Object[]{gtid, gtid.getTMInfo()});

        inCompletedXidMap.put(gtid.getXidFormat(), coord);
	}
	
    public final void removeIncompleteSubTx(SubCoordinator coord)
    {
        GTID gtid= coord.getGTID();
        if (logger.isLoggable(JeusMessage_TMRecovery0._1303_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1303_LEVEL, "SubCoordinatorXidContainer",
                    "removeIncompleteSubTx", JeusMessage_TMRecovery0._1303,
                    new Object[]{gtid, gtid.getTMInfo()});
    
        inCompletedXidMap.remove(gtid.getXidFormat());
    }
	/**
	 * return the collection of Xid that have in-completed state
	 * @param targetRoot
	 * 	the located root coordinator information
	 * @return
	 * 	If there is no in-completed state for the root coordinator, return the empty array
	 * 	Otherwise return the array of Xid
	 */
	public final Xid[] getXids(TMInfo targetRoot )
	{
		List<Xid> xidList= new LinkedList<Xid>();
        for (Xid xid : inCompletedXidMap.keySet())
        {
			TMInfo root = (new GTID(xid.getGlobalTransactionId())).getTMInfo();

			if (root.isSameLocation(targetRoot))
			{
				xidList.add(xid);
			}
		}
		return xidList.toArray(new Xid[xidList.size()]);
	}
	
	/**
	 * return the Xids which are converted into JEUS format.
	 * @param targetRoot
	 * @return
	 */
    public final Xid[] getJEUSFormatXids(TMInfo targetRoot)
    {
        Xid[] xids= getXids(targetRoot);
        
        List<Xid> xidList= new LinkedList<Xid>();
        for (Xid xid : xids)
        {
            xidList.add(new XidImpl(xid));
        }
        return xidList.toArray(new Xid[xidList.size()]);
    }
    
	/**
	 * set the global decision
	 * if participant has been recovered(cosult occured from sub coordinator to participants)
	 * participant should be removed.
	 *  
	 * 
	 * @param xid
	 * 		the xid to set the global decision
	 * @param commit
	 * 		the global decision, if the value of the boolean is true, it means commit otherwise rollback
	 * @throws TMException
	 */
    public final void setGlobalDecision(Xid xid, boolean commit) throws TMException
    {
        GTID gtid= new GTID(xid.getGlobalTransactionId());
        if (logger.isLoggable(JeusMessage_TMRecovery0._1304_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1304_LEVEL, "SubCoordinatorXidContainer",
                    "setGlobalDecision", JeusMessage_TMRecovery0._1304, 
                    new Object[]{(commit)?"commit":"rollback", XidToString.getXidString(xid), gtid});

        if (getGlobalDecisionForXid(xid, commit, gtid))
        {
            inCompletedXidMap.remove(xid);
        }
        else
        {
            throw new TMException("Not recovered completely");
        }
    }

	/**
	 * apply the global decision to the in-completed entry of the xid
	 * 
	 * @param xid
	 * @param commit
	 * @param gtid
	 * @return true if every pending participant has been completed
	 * @throws TMException	If the xid is not known to this sub coordinator
	 */
	private boolean getGlobalDecisionForXid(Xid xid, boolean commit, GTID gtid) throws TMException
	{
		boolean allRemoved = true;
		Object obj= inCompletedXidMap.get(xid);

		if(obj == null)
		{
			TMInfo rootCoordinatorInfo = gtid.getTMInfo();
			for (Xid tempXid : inCompletedXidMap.keySet())
		    {
                GTID newGtid= new GTID(tempXid.getGlobalTransactionId());
				if(rootCoordinatorInfo.isSameLocation(newGtid.getTMInfo()))
				{
				}
			}
			
			System.out.println("information : "+getInformation(""));
			throw new TMException("This xid is not known to this sub coordinator, maybe recover is not called before calling commit or rollback : "+
					XidToString.getXidString(xid));
		}
		
		if(obj instanceof Set)
		// get global decision requested and already known to be needed to consult to some set change
		{
			Set infos = (Set) obj;
			byte decision;
			// 0 : commit, 1 : rollback
			if (commit)
				decision = (byte) 0;
			else
				decision = (byte) 1;
			
			/*
			 * get the resource factory referenced by the reference info
			 * if this is the same reference of the another, they should be synchronized to avoid concurrent re-using
			 */
			for(Iterator i= infos.iterator(); i.hasNext();)
			{
				ReferenceInfo info= (ReferenceInfo) i.next();
				XAResourceFactory xaResourceFactory= info.getResourceReference();
				XAResource xaResource= null;
				synchronized(xaResourceFactory)
				{
					try
					{
                        if (logger.isLoggable(JeusMessage_TMRecovery0._1201_LEVEL))
                            logger.logp(JeusMessage_TMRecovery0._1201_LEVEL, "TxRecoveryDelegator",
                                    "createControlSessionContainer", JeusMessage_TMRecovery0._1201, info);

						xaResource= xaResourceFactory.getXAResource();
						TxRecoveryDelegator.applyDecision(decision, xid, xaResource);
						info.removePendingXid(xid);
						i.remove();
					}
					catch (XAException e)
					{
                        if (logger.isLoggable(JeusMessage_TMRecovery0._1234_LEVEL))
                            logger.log(JeusMessage_TMRecovery0._1234_LEVEL, JeusMessage_TMRecovery0._1234, 
                                    XidToString.getXAErrorCode(e.errorCode));

						e.printStackTrace();
						allRemoved = false;	
					}
					catch (Exception e)
					{
						e.printStackTrace();
						allRemoved = false;
					}
					finally
					{
						if(xaResource != null)
							xaResourceFactory.close(xaResource);
					}
				}
			}
		}
		// the entry of the hashmap is a SubCoordinator which has the in-completed transaction
		// under this condition, there is no concurrency controling 
		else
		{
            if (logger.isLoggable(JeusMessage_TMRecovery0._1305_LEVEL))
                logger.logp(JeusMessage_TMRecovery0._1305_LEVEL, "SubCoordinatorXidContainer",
                        "getGlobalDecision", JeusMessage_TMRecovery0._1305, new Object[]{
                                (commit)?"commit":"rollback", XidToString.getXidString(xid), gtid
                });

				if(commit)
					if(TMServer.getSubCoordinator(gtid)!=null)
					{
						byte response = RootCoordinatorProxy.commitSubCoordinator(gtid);
						// 3 : success response
						allRemoved = (response == 3);
					}
					else
					{
                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, JeusMessageBundles.getMessage(
                                               JeusMessage_TMRecovery0._1514, new Object[]{gtid}));
					}
				else
					if(TMServer.getSubCoordinator(gtid) != null)
						RootCoordinatorProxy.rollback(gtid);
					else
					{
                        if (logger.isLoggable(Level.FINE)) 
                            logger.log(Level.FINE, JeusMessageBundles.getMessage(
                                               JeusMessage_TMRecovery0._1514, new Object[]{gtid}));
					}
		}
		return allRemoved;
	}

	/**
	 * set the global decision for GTID
	 * if participant has been recovered(coosuit) participant should be removed
	 * @param gtid
	 * @param commit
	 */
	public final boolean setGlobalDecision(GTID gtid, boolean commit) throws TMException
	{
        if (logger.isLoggable(JeusMessage_TMRecovery0._1307_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1307_LEVEL, "SubCoordinatorXidContainer",
                    "setGlobalDecision", JeusMessage_TMRecovery0._1307,
                    new Object[]{(commit)?"commit":"rollback", gtid});

		boolean throwException= false;
        boolean isExist= false;
        for (Iterator<Xid> iterator= inCompletedXidMap.keySet().iterator(); iterator.hasNext();)
        {
            Xid xid= iterator.next();
            if (Arrays.equals(gtid.toBytes(), xid.getGlobalTransactionId()))
			{
                isExist= true;
				if( getGlobalDecisionForXid(xid, commit, gtid))
                {
                    iterator.remove();
                }
                else
                {
                    throwException= true;
                }
			}
		}
        if (throwException)
        {
            throw new TMException("Not recovered completely");
        }
        if (!isExist)
        {
            if (logger.isLoggable(JeusMessage_TMRecovery0._1306_LEVEL))
                logger.logp(JeusMessage_TMRecovery0._1306_LEVEL, "SubCoordinatorXidContainer",
                        "setGlobalDecision", JeusMessage_TMRecovery0._1306, gtid);
            return false;
        }
		return true;
	}

	public final void forgetIncompletedTx(Xid xid) throws TMException
	{
        GTID gtid= new GTID(xid.getGlobalTransactionId());
        if (logger.isLoggable(JeusMessage_TMRecovery0._1304_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1304_LEVEL, "SubCoordinatorXidContainer",
                    "setGlobalDecision", JeusMessage_TMRecovery0._1304,
                    new Object[]{"forget", XidToString.getXidString(xid), gtid});

		if(forgetIncompletedTx(xid, gtid))
			inCompletedXidMap.remove(xid);
		else
			throw new TMException("Not recovered completely");
	}
	
	private boolean forgetIncompletedTx(Xid xid, GTID gtid) throws TMException
	{
        TMInfo rootCoordinatorInfo;
		boolean allRemoved = true;
		Object obj= inCompletedXidMap.get(xid);

		if(obj == null)
		{
			rootCoordinatorInfo = gtid.getTMInfo();
			for (Xid tempXid : inCompletedXidMap.keySet())
			{
                GTID newGtid= new GTID(tempXid.getGlobalTransactionId());
				if(rootCoordinatorInfo.isSameLocation(newGtid.getTMInfo()))
				{
				}
			}
            
            System.out.println("information : "+getInformation(""));
			throw new TMException("This xid is not known to this sub coordinator, maybe recover is not called before calling commit or rollback : "+
					XidToString.getXidString(xid));
		}
		
		if(obj instanceof Set)
		// get global decision requested and already known to be needed to consult to some set change
		{
			Set infos = (Set) obj;
			/*
			 * get the resource factory referenced by the reference info
			 * if this is the same reference of the another, they should be synchronized to avoid concurrent re-using
			 */
			for(Iterator i= infos.iterator(); i.hasNext();)
			{
				ReferenceInfo info= (ReferenceInfo) i.next();
				XAResourceFactory xaResourceFactory= info.getResourceReference();
				XAResource xaResource= null;
				synchronized(xaResourceFactory)
				{
					try
					{
                        if (logger.isLoggable(JeusMessage_TMRecovery0._1201_LEVEL))
                            logger.logp(JeusMessage_TMRecovery0._1201_LEVEL, "TxRecoveryDelegator",
                                    "createControlSessionContainer", JeusMessage_TMRecovery0._1201, info);

						xaResource= xaResourceFactory.getXAResource();
						xaResource.forget(xid);
						info.removePendingXid(xid);
						i.remove();
					}
					catch (XAException e)
					{
                        if (logger.isLoggable(JeusMessage_TMRecovery0._1310_LEVEL))
                            logger.log(JeusMessage_TMRecovery0._1310_LEVEL, JeusMessage_TMRecovery0._1310,
                                    XidToString.getXAErrorCode(e.errorCode));

						e.printStackTrace();
						allRemoved = false;	
					}
					catch (Exception e)
					{
						e.printStackTrace();
						allRemoved = false;
					}
					finally
					{
						if(xaResource != null)
							xaResourceFactory.close(xaResource);
					}
				}
			}
		}
		// the entry of the hashmap is a SubCoordinator which has the in-completed transaction
		// under this condition, there is no concurrency controling 
		else
		{
            if (logger.isLoggable(JeusMessage_TMRecovery0._1305_LEVEL))
                logger.logp(JeusMessage_TMRecovery0._1305_LEVEL, "SubCoordinatorXidContainer",
                        "getGlobalDecision", JeusMessage_TMRecovery0._1305,
                        new Object[]{"forget", XidToString.getXidString(xid), gtid});
			
			throw new TMException("cannot forget an active or prepared transaction");
		}
		return allRemoved;
	}
	
	/**
	 * to check if the completion logging should be done using this method
	 * 
	 */
	public final boolean hasIncompleteSubTx()
	{
		return !inCompletedXidMap.isEmpty();
	}
	void sendReplayCompletion()
	{
		Set<TMInfo> currentInCompletedRoot= new HashSet<TMInfo>();
        Set<NodeInfo> nodeSet= new HashSet<NodeInfo>();
        for (Xid xid : inCompletedXidMap.keySet())
        {
            TMInfo root= new GTID(xid.getGlobalTransactionId()).getTMInfo();
            currentInCompletedRoot.add(root.cloneTMInfoExceptTime());
		}
        for (TMInfo root : currentInCompletedRoot)
        {
            if (logger.isLoggable(JeusMessage_TMRecovery0._1308_LEVEL))
                logger.logp(JeusMessage_TMRecovery0._1308_LEVEL, "SubCoordinatorXidContainer", 
                        "sendReplayCompletion", JeusMessage_TMRecovery0._1308, root);
			NodeInfo rootNode = new NodeInfo(root.getHost(), root.getPort(), root.getVirtualID());
            if (!nodeSet.contains(rootNode))
            {
                nodeSet.add(rootNode);
                TMLink link= null;
                try
                {
                    link= TMServer.getLink(root);
                    link.replayCompletion();
                }
                catch (Exception e)
                {
                    if (logger.isLoggable(JeusMessage_TMRecovery0._1309_LEVEL))
                        logger.logp(JeusMessage_TMRecovery0._1309_LEVEL,
                                "SubCoordinatorXidContainer", "sendReplayCompletion",
                                JeusMessage_TMRecovery0._1309, root, e);
                }
            }
		}
	}
	
	public String getInformation(String prefix)
	{
		Object dummy= new Object();
		Map<TMInfoWrapper, XidHashMap> currentInCompletedXid= new HashMap<TMInfoWrapper, XidHashMap>();
        
        for (Xid xid : inCompletedXidMap.keySet())
        {
            TMInfo root= new GTID(xid.getGlobalTransactionId()).getTMInfo();
            TMInfoWrapper rootKey= generateTMInfoWrapper(root);
            
            XidHashMap xidMap= currentInCompletedXid.get(rootKey);
			if(xidMap == null)
			{
				xidMap = new XidHashMap();
				currentInCompletedXid.put(rootKey, xidMap);
			}
            xidMap.put(xid, dummy);
		}

		StringBuilder builder= new StringBuilder();
        for (Map.Entry<TMInfoWrapper, XidHashMap> entrySet : currentInCompletedXid.entrySet())
        {
            builder.append(prefix).append("* root coordinator : ").append(
                    entrySet.getKey().getTmInfo()).append("\r\n");
            for (Xid xid : entrySet.getValue().keySet())
            {
                builder.append(prefix).append("\t* xid : ").append(XidToString.getXidString(xid)).append("\r\n");
			}
        }
		return builder.toString();
	}
	
    private static final class TMInfoWrapper
    {
        @Override
        public int hashCode()
        {
            return tmInfo.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if (obj instanceof TMInfoWrapper)
            {
                TMInfo targetTmInfo= ((TMInfoWrapper)obj).getTmInfo();
                return targetTmInfo.isSameLocation(tmInfo);
            }
            else
            {
                return false;
            }
        }

        private final TMInfo tmInfo;
		
		public TMInfoWrapper(TMInfo tmInfo)
		{
			this.tmInfo = tmInfo;
		}

		public TMInfo getTmInfo()
		{
			return tmInfo;
		}
    }
    
    private static TMInfoWrapper generateTMInfoWrapper(TMInfo tmInfo)
    {
		if(tmInfo == null)
			throw new NullPointerException();
		return new TMInfoWrapper(tmInfo);
	}
}
