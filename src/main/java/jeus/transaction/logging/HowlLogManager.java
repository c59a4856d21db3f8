/*
 * Keeps the transaction manager's durable records in two HOWL XA logs under one directory per
 * manager name and location. The tx log holds commit and prepare decisions, and the resource log
 * holds serialized XA resource factories. start() opens both logs. Opening replays surviving
 * records through resourceAcquirer into the shared TxRecoveryDelegator, which rebuilds incompleted
 * transactions and recovered resource references. At run time, logCommit writes a decision and
 * keeps the returned HOWL handle by local transaction id until logDone or addIncompletedTX
 * consumes it. Query and decision methods mostly call waitForRecovery() first, so they only see
 * state after replay and recovery finish.
 */
package jeus.transaction.logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.transaction.Status;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.ThreadContexts;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.XidImpl;
import jeus.transaction.external.OTSXid;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.ots.OTSRecoveryThread;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.sub.SubCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.ByteUtil;
import jeus.util.OS;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_OTS0;
import jeus.util.message.JeusMessage_TMRecovery0;
import jeus.util.properties.JeusTMProperties;

import org.objectweb.howl.log.Configuration;
import org.objectweb.howl.log.LogConfigurationException;
import org.objectweb.howl.log.LogException;
import org.objectweb.howl.log.LogRecord;
import org.objectweb.howl.log.LogRecordType;
import org.objectweb.howl.log.ReplayListener;
import org.objectweb.howl.log.xa.XACommittingTx;
import org.objectweb.howl.log.xa.XALogRecord;
import org.objectweb.howl.log.xa.XALogger;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions._RecoveryCoordinatorStub;

/**
 * Provides methods used to maintain jeus transaction logs.
 *
 *
 */
public class HowlLogManager extends LogManager
{
	/**
	 * Record type tags, written as the first field of every log record; onRecord switches on this
	 * byte to pick the field layout.
	 */
	private static final byte XA_RESOURCE_LOG = 0;
	private static final byte COMMIT_LOG = 1;
	private static final byte EXTERNAL_PREPARE_LOG = 2; // For External Transactions
	private static final byte OTS_PREPARE_LOG = 3; // For External Transactions

	/**
	 * One-element arrays so each tag can be passed directly as the first field of a HOWL
	 * multi-field record.
	 */
	private static final byte[] XA_RESOURCE_LOG_ARRAY = {XA_RESOURCE_LOG};
	private static final byte[] COMMIT_LOG_ARRAY = {COMMIT_LOG};
	private static final byte[] EXTERNAL_PREPARE_LOG_ARRAY = {EXTERNAL_PREPARE_LOG};
	private static final byte[] OTS_PREPARE_LOG_ARRAY = {OTS_PREPARE_LOG};

	/**
	 * Field counts per record type: COMMIT is type, start time and ltid; EXTERNAL adds gtrid,
	 * branch qualifier and format id; OTS adds the stringified recovery coordinator as field 6.
	 */
	private static final int COMMIT_LOG_LENGTH = 3;
	private static final int EXTERNAL_PREPARE_LENGTH = 6;
	private static final int OTS_PREPARE_LENGTH = 7;

	/**
	 * Base names of the two HOWL log files; checkAndDeleteBrokenTxLogFiles derives the on-disk
	 * names from them as name_N.log.
	 */
	private static final String TX_LOG_FILE_NAME = "jeustx";
	private static final String RES_LOG_FILE_NAME = "jeusres";

	/**
	 * Log for commit and prepare records, written by logCommit and completed by logXaDone.
	 */
	private					XALogger		xaLog;
	/**
	 * Set by start() from tmServer.getTime() and stored as field 1 of every tx record; replay
	 * reads it back with convertToInt.
	 */
	private					byte[]			startTimeBytes;

	/**
	 * Maps each ltid to the HOWL handle from putCommit while its commit is in flight; the entry is
	 * removed by logDone or addIncompletedTX, and isRunningTx tests for its presence.
	 */
	private final Hashtable<Long, XACommittingTx>		committingTxMap			= new Hashtable<Long, XACommittingTx>();
	protected static final JeusLogger 	logger					= JeusLogger.getLogger("jeus.transaction.recovery");
	private static final 	Serializer 	serializer 				= new Serializer();

	private final SubCoordinatorXidContainer subXidContainer = new SubCoordinatorXidContainer();

	/**
	 * Stored in each ReferenceInfo registered during this run, in the same slot replayed
	 * references fill with the record's tod.
	 */
	private long serverStartTime;

	/**
	 * Log for XA resource factory registrations; its handles are kept in ReferenceInfo and
	 * finished by logResourceDone.
	 */
	private XALogger resourceLog;

	/**
	 * Guards start() and close() so each takes effect only once per open or closed state; both
	 * methods are synchronized on this instance.
	 */
	private boolean running = false;
	private String name;

	/**
	 * Empty OTS coordinator field; on replay an empty field 6 means there is no resource to
	 * rebuild.
	 */
	private static final byte[] DUMMY_BYTES = new byte[0];
	private static final String CONTAINER_NAME_SEPARATOR = "_LOCATION_";

	/**
	 * Registrations received while the delegator is in recovery, held until
	 * registerDeferredXaResourceFactory drains them; guarded by deferredResourcesForRegisterLock.
	 */
	private final List<ResourceItem> deferredResourcesForRegister = new ArrayList<ResourceItem>();
	private final Object deferredResourcesForRegisterLock = new Object();

	protected final TxRecoveryDelegator txRecoveryDelegator;
	protected final String logDir;
	protected final TMInfo tmServer;
	
	protected OTSRecoveryThread otsRecoveryThread;

	/**
	 * tmServer is assigned before getTxRecoveryDelegator() runs, because that call reads the
	 * not-yet-assigned final field and builds a new delegator with tmServer.
	 */
	public HowlLogManager(String name, TMInfo tmServer, String logDir)
	{
		this.name = name;
		this.tmServer = tmServer;
		this.txRecoveryDelegator = getTxRecoveryDelegator(); 

		// A logDir that names an existing plain file is rejected; getLogDir() then sees the
		// unassigned field as null and returns JeusTMProperties.TX_LOG_DIR. A missing directory is
		// accepted and created later by start().
		if (logDir != null)
		{
			File tempDirFile = new File(logDir);
			if (tempDirFile.exists() && !tempDirFile.isDirectory())
			{
				this.logDir = getLogDir();
			}
			else
			{
				this.logDir = logDir;
			}
		}
		else
		{
			this.logDir = getLogDir();
		}
	}

	/**
	 * Returns the existing delegator, or builds one bound to this manager and tmServer when the
	 * field is still null, as it is during construction.
	 */
	public TxRecoveryDelegator getTxRecoveryDelegator()
	{
		if (txRecoveryDelegator != null)
		{
			return txRecoveryDelegator;
		}
		else
			return (new TxRecoveryDelegator(this, tmServer));
	}

	public String getLogDir()
	{
		return logDir != null ? logDir : JeusTMProperties.TX_LOG_DIR;
	}

	/**
	 * Returns false without changes if already running; the directory check and both log opens run
	 * on every successful start.
	 */
	public final synchronized boolean start(long startTime) throws TMException
	{
		if (running)
		{
			return false;
		}
		
		startTimeBytes = ByteUtil.convertToByte(tmServer.getTime());
		serverStartTime = startTime;

		String location = tmServer.getLocationString();
		// For example, logDir "/logs", name "a" and location "L" give "/logs/_a_LOCATION_L", so
		// each manager name and location gets its own log files.
		String txLogDir = logDir + File.separator + "_" + name +
			CONTAINER_NAME_SEPARATOR + location;

		// Must run before opening, since HOWL would otherwise open a file set with a gap in its
		// numbering.
		checkAndDeleteBrokenTxLogFiles(txLogDir);

		xaLog = openXALogger(TX_LOG_FILE_NAME, 4, txLogDir, txRecoveryDelegator);
		try
		{
			// If the resource log fails to open, the already opened tx log is closed and the error
			// rethrown; running stays false, so start() can be called again.
			resourceLog = openXALogger(RES_LOG_FILE_NAME, 16, txLogDir, txRecoveryDelegator);
		}
		catch (TMException | RuntimeException e)
		{
			try
			{
				xaLog.close();
			}
			catch (Exception ignore)
			{
			}
			throw e;
		}

		running = true;
		return true;
	}

	/**
	 * Validates the log directory and, for each base name, checks that the non-empty files form an
	 * unbroken run starting at number 1. Only when a gap is found and IGNORE_BROKEN_TX_LOG_FILE is
	 * set are all candidate files and the directory deleted, which drops their records from
	 * replay.
	 */
	private static void checkAndDeleteBrokenTxLogFiles(String txLogDir) throws TMException
	{
		boolean fileSequenceError = false;

		File dir = new File(txLogDir);
		
		// A plain file where the directory should be is fatal, since mkdirs could not create it.
		if (dir.exists() && !dir.isDirectory())
		{
			throw new TMException(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1503,
					new Object[]{dir.getAbsolutePath()}));
		}

		dir.mkdirs();

		String[] fileNames = {TX_LOG_FILE_NAME, RES_LOG_FILE_NAME};
		// Uses the same property and default as maxLogFiles in openXALogger, so the scan covers
		// exactly the file numbers HOWL may use.
		int maxFileNum = Integer.valueOf(System.getProperty("howl.log.MaximumFiles", "2"));
		List<File> fileList = new ArrayList<File>(4);

		for (String fileName : fileNames)
		{
			int existingFiles = 0;
			boolean isErrorLogged = false;

			for (int i = 0 ; i < maxFileNum; i++)
			{
				File file = new File(txLogDir + "/" + fileName + "_" + (i+1) + ".log");
				// existingFiles counts the non-empty files seen so far; a non-empty file at index
				// i with fewer than i before it means a gap. With two files, an empty jeustx_1.log
				// and a non-empty jeustx_2.log give i=1 and existingFiles=0, so an error is
				// flagged and the last added file, jeustx_1.log, is the path logged.
				if (file.exists() && file.length() != 0)
				{
					if (existingFiles != i)
					{
						// Logs only the first gap per base name, but every gap sets
						// fileSequenceError.
						if (!isErrorLogged)
						{
							logger.log(JeusMessage_TMRecovery0._1010_LEVEL, JeusMessage_TMRecovery0._1010,
									fileList.get(fileList.size() - 1).getAbsolutePath());
						}
						fileSequenceError = true;
						isErrorLogged = true;
					}
					existingFiles++;
				}

				// Every candidate path is collected, existing or not, so the deletion pass below
				// can walk them all.
				fileList.add(file);
			}
		}

		if (fileSequenceError && JeusTMProperties.IGNORE_BROKEN_TX_LOG_FILE)
		{
			logger.log(JeusMessage_TMRecovery0._1011_LEVEL, JeusMessage_TMRecovery0._1011, dir.getAbsolutePath());
			for (File entry : fileList)
			{
				if (entry.exists())
				{
					// A file that cannot be deleted aborts startup with TMException, leaving the
					// remaining files in place.
					if (!entry.delete())
					{
						logger.log(JeusMessage_TMRecovery0._1013_LEVEL, JeusMessage_TMRecovery0._1013,
								entry.getAbsolutePath());
						throw new TMException();
					}

					logger.log(JeusMessage_TMRecovery0._1012_LEVEL, JeusMessage_TMRecovery0._1012,
							entry.getAbsolutePath());
				}
			}

			// Remove the log directory as well.
			dir.delete();
		}
	}

	/**
	 * Builds the HOWL Configuration from system properties, each falling back to the value given
	 * here; blockSize becomes the default bufferSize. A set howl.log.FileDirectory or
	 * howl.log.FileName system property replaces txLogDir or fileName in every call, including the
	 * call for the other log.
	 */
	private static XALogger openXALogger(String fileName, int blockSize, String txLogDir, TxRecoveryDelegator txRecoveryDelegator) 
		throws TMException
	{
		Properties howlprop = new Properties();
		String myhowlprop = System.getProperty("howl.log.ListConfiguration", "false");
		howlprop.put("listConfig", myhowlprop);

		myhowlprop = System.getProperty("howl.log.BufferSize", String.valueOf(blockSize));
		howlprop.put("bufferSize", myhowlprop);

		myhowlprop = System.getProperty("howl.log.flushPartialBuffers", "false");
		howlprop.put("flushPartialBuffers", myhowlprop);

		myhowlprop = System.getProperty("howl.log.MinimumBuffers", "16");
		howlprop.put("minBuffers", myhowlprop);

		myhowlprop = System.getProperty("howl.log.MaximumBuffers", "16");
		howlprop.put("maxBuffers", myhowlprop);

		myhowlprop = System.getProperty("howl.log.MaximumBlocksPerFile", "500");
		howlprop.put("maxBlocksPerFile", myhowlprop);

		myhowlprop = System.getProperty("howl.log.FileDirectory", txLogDir);
		howlprop.put("logFileDir", myhowlprop);
		myhowlprop = System.getProperty("howl.log.FileName", fileName);
		howlprop.put("logFileName", myhowlprop);
		myhowlprop = System.getProperty("howl.log.MaximumFiles", "2");
		howlprop.put("maxLogFiles", myhowlprop);
		myhowlprop = System.getProperty("howl.log.checksumEnabled", "false");
		howlprop.put("checksumEnabled", myhowlprop);

		// "rwd" is the RandomAccessFile mode that writes file content synchronously to the device;
		// Windows defaults to plain "rw" instead, and either default can be replaced by a system
		// property.
		String defaultLogFileMode = "rwd";
		if (OS.isWindows())
        {
        	defaultLogFileMode = "rw";
        }
		
		myhowlprop = System.getProperty("howl.log.logFileMode", defaultLogFileMode);
		howlprop.put("logFileMode",myhowlprop);

		if (logger.isLoggable(JeusMessage_TMRecovery0._1001_LEVEL))
		{
			logger.logp(JeusMessage_TMRecovery0._1001_LEVEL, "HowlLogManager", "<init>",
					JeusMessage_TMRecovery0._1001, fileName);
		}

		return howlOpenLog(howlprop, txRecoveryDelegator);
	}

	/**
	 * Static synchronized, so log opens are serialized across all instances. The logger is
	 * constructed, opened, and then replayed, and every failure is wrapped in TMException.
	 */
	private static synchronized XALogger howlOpenLog(Properties phowlprop, TxRecoveryDelegator txRecoveryDelegator) throws TMException
	{
		XALogger xaLog = null;
		try
		{
			Configuration cfg = new Configuration(phowlprop);
			xaLog = new XALogger(cfg);
		}
		catch (LogConfigurationException e)
		{
			throw new TMException("LogConfigurationException occured in XALogger() " + e.getMessage());
		}
		catch (IOException e)
		{
			throw new TMException("IOException occured in XALogger() " + e.getMessage());
		}
		catch (Exception e)
		{
			throw new TMException("Exception occurred in XALogger() " + e.getMessage());
		}
	
		resourceAcquirer myxarl = new resourceAcquirer(txRecoveryDelegator);
	
		try
		{
			xaLog.open(null);
		}
		catch (LogException e)
		{
			throw new TMException("LogException occured in xaLog.open()", e);
		}
		catch (IOException e)
		{
			throw new TMException("IOException occured in xaLog.open()", e);
		}
		catch (InterruptedException e)
		{
			throw new TMException("InterruptedException occured in xaLog.open()", e);
		}
		catch (ClassNotFoundException e)
		{
			throw new TMException("ClassNotFoundException occured in xaLog.open()", e);
		}
		catch (Exception e)
		{
			throw new TMException("Exception occurred in xaLog.open()", e);
		}
		
		// Replay feeds each surviving active record to the resourceAcquirer, which fills the
		// delegator before the log is handed back for new writes.
		xaLog.replayActiveTx(myxarl);

		return xaLog;
	}

	/**
	 * Does nothing when not running. If closing xaLog throws, resourceLog is not closed, the
	 * delegator is not destroyed, and running stays true.
	 */
	@Override
	public final synchronized void close() throws TMException
	{
		if (!running)
			return;
		
		// Interrupted first so the recovery thread stops before the checks below and the log
		// shutdown.
		if (otsRecoveryThread != null)
		{
			otsRecoveryThread.interrupt();
			otsRecoveryThread = null;
		}
		
		// After interrupting otsRecoveryThread 
		if (!txRecoveryDelegator.hasIncompletedTx() && !subXidContainer.hasIncompleteSubTx() && !ThreadContexts.hasActiveCoordinator())
		{
			txRecoveryDelegator.removeAllCurrentResourceReferences();
		}
		
		try
		{
			if (xaLog != null) xaLog.close();
		}
		catch (Exception e)
		{
			throw new TMException(e);
		}
		try
		{
			if (resourceLog != null) resourceLog.close();
		}
		catch (Exception e)
		{
			throw new TMException(e);
		}

		txRecoveryDelegator.destroy();

		running = false;
	}

	/**
	 * The recovery check and enqueue share the lock with registerDeferredXaResourceFactory, so a
	 * registration cannot be queued after the deferred list has been drained. Outside recovery the
	 * factory is logged at once.
	 */
	@Override
	public final void logXAResourceReference(String exportName, XAResourceFactory xaResourceFactory) 
		throws TMException
	{
		synchronized (deferredResourcesForRegisterLock)
		{
			if (txRecoveryDelegator.inRecovery())
			{
				deferredResourcesForRegister.add(new ResourceItem(exportName, xaResourceFactory));
				return;
			}
		}

		registerXaResourceFactory(exportName, xaResourceFactory);
	}

	/**
	 * Returns without effect while still in recovery. Otherwise it registers each queued factory,
	 * logs and skips the ones that fail, and then clears the whole list, so a failed item is not
	 * retried.
	 */
	public final void registerDeferredXaResourceFactory()
	{
		synchronized (deferredResourcesForRegisterLock)
		{
			if (txRecoveryDelegator.inRecovery())
				return;

			for (ResourceItem resourceItem : deferredResourcesForRegister)
			{
				String exportName = resourceItem.getExportName();
				XAResourceFactory xaResourceFactory = resourceItem.getXaResourceFactory();
				try
				{
					registerXaResourceFactory(exportName, xaResourceFactory);
				}
				catch (TMException e)
				{
					if (logger.isLoggable(JeusMessage_TMRecovery0._1009_LEVEL))
					{
						logger.logp(JeusMessage_TMRecovery0._1009_LEVEL, "HowlLogManager",
								"registerDeferredXaResourceFactory", JeusMessage_TMRecovery0._1009,
								new String[] { exportName, xaResourceFactory == null ? "null" : xaResourceFactory.toString() }, e);
					}
				}
			}

			deferredResourcesForRegister.clear();
		}
	}

	/**
	 * Writes a record with the type tag, the serialized export name and the serialized factory,
	 * then keeps the HOWL handle as the ReferenceInfo handback so removeRecoveredReferenceInfo can
	 * later mark it done. Any Throwable, including serialization errors, becomes TMException.
	 */
	private void registerXaResourceFactory(String exportName, XAResourceFactory xaResourceFactory)
		throws TMException
	{
		if (logger.isLoggable(JeusMessage_TMRecovery0._1005_LEVEL))
		{
			logger.logp(JeusMessage_TMRecovery0._1005_LEVEL, "HowlLogManager", "registerXaResourceFactory",
					JeusMessage_TMRecovery0._1005,
					new String[] { exportName, xaResourceFactory == null ? "null" : xaResourceFactory.toString() });
		}

		try
		{
			byte[] nameByte = serializer.serialize(exportName);
			byte[] b = serializer.serialize(xaResourceFactory);

			XACommittingTx tx = resourceLog.putCommit(new byte[][] {XA_RESOURCE_LOG_ARRAY, nameByte, b});

			ReferenceInfo value = new ReferenceInfo(xaResourceFactory, exportName, tx, serverStartTime);
			txRecoveryDelegator.addCurrentResourceRef(value, value);
		}
		catch (Throwable ex)
		{
			throw new TMException(JeusMessage_TMRecovery0._1006, ex);
		}
	}

	/**
	 * Chooses the record layout from externalXid: null gives the 3-field local COMMIT record, an
	 * OTSXid gives the 7-field OTS record, and any other Xid gives the 6-field EXTERNAL record.
	 * Fields 1 and 2 are common to all three and are filled last.
	 */
	@Override
	public final void logCommit(long ltid, Xid externalXid, ResourceImpl otsResource) throws TMException
	{
		byte[][] log;

		if (externalXid == null)
		{
			log = new byte[COMMIT_LOG_LENGTH][];
			log[0] = COMMIT_LOG_ARRAY;
		}
		else
		{
			if (externalXid instanceof OTSXid)
			{
				log = new byte[OTS_PREPARE_LENGTH][];
				log[0] = OTS_PREPARE_LOG_ARRAY;
				// Without an OTS resource the coordinator field is the empty array, which replay
				// reads as having no resource.
				if (otsResource != null)
				{
					RecoveryCoordinator recoveryCoordinator = otsResource.getRecoveryCoordinator();
					log[OTS_PREPARE_LENGTH - 1] =  makeCorbaObjectToString(recoveryCoordinator);
				}
				else
				{
					log[OTS_PREPARE_LENGTH - 1] =  DUMMY_BYTES;
				}
			}
			else
			{
				log = new byte[EXTERNAL_PREPARE_LENGTH][];
				log[0] = EXTERNAL_PREPARE_LOG_ARRAY;
			}

			log[3] = externalXid.getGlobalTransactionId();
			log[4] = externalXid.getBranchQualifier();
			log[5] = ByteUtil.convertToByte(externalXid.getFormatId());
		}
		log[1] = startTimeBytes;
		log[2] = ByteUtil.convertToByte(ltid);

		if (logger.isLoggable(JeusMessage_TMRecovery0._1007_LEVEL))
		{
			logger.logp(JeusMessage_TMRecovery0._1007_LEVEL, "HowlLogManager", "logCommit",
					JeusMessage_TMRecovery0._1007,
					new Object[] { new Long(ltid), XidToString.getXidString(externalXid) });
		}

		try
		{
			// The handle is mapped by ltid only after putCommit succeeds, so a failed write leaves
			// no entry for logDone to find.
			XACommittingTx tx = xaLog.putCommit(log);
			committingTxMap.put(new Long(ltid), tx);
		}
		catch (Exception e)
		{
			throw new TMException(e);
		}
	}

	/**
	 * Stores the ORB's stringified reference as bytes in the platform default charset;
	 * makeCorbaObjectFromString decodes it with new String(byte[]), the same charset.
	 */
	private byte[] makeCorbaObjectToString(org.omg.CORBA.Object recoveryCoordinator)
	{
		String objString = jeus.transaction.ots.Configuration.getORB().object_to_string(recoveryCoordinator);
		return objString.getBytes();
	}

	/**
	 * Throws when no in-flight handle exists for ltid, for example on a second call for the same
	 * ltid or after addIncompletedTX has taken the handle.
	 */
	public final void logDone(long ltid) throws TMException
	{
		XACommittingTx tx = committingTxMap.remove(new Long(ltid));

		if (tx == null)
		{
			throw new TMException("Committing transaction is null");
		}

		if (logger.isLoggable(JeusMessage_TMRecovery0._1008_LEVEL))
		{
			logger.logp(JeusMessage_TMRecovery0._1008_LEVEL, "HowlLogManager", "longDone",
					JeusMessage_TMRecovery0._1008, new Long(ltid));
		}

		logXaDone(tx);
	}

	/**
	 * Moves the in-flight HOWL handle from committingTxMap into a new IncompletedTx with status
	 * COMMITTING, so the commit record stays active until recovery finishes it. Every in-doubt
	 * child xid is attached before the delegator registers it, and the root coordinator for ltid
	 * is then completed by its GTID.
	 */
	public final synchronized void addIncompletedTX(long ltid, int time, long createtime,
		Xid xid, ResourceImpl otsResource, List<Xid> indoubtXids, List<TMInfo> failedSubCoordinators) throws TMException
	{
		XACommittingTx committingTx = committingTxMap.remove(new Long(ltid));
		if (committingTx == null)
		{
			throw new TMException("Committing transaction is null");
		}

		IncompletedTx tx = new IncompletedTx(ltid, time, createtime,
			null, xid, committingTx, otsResource, false, (byte) 0, Status.STATUS_COMMITTING, failedSubCoordinators);
		for (Xid child : indoubtXids)
		{
			tx.addRuntimeChildXid(child);
		}

		txRecoveryDelegator.addIncompletedTx(tx, tx, xid, otsResource);
		
		// complete tx
		TMServer.completeTxFromJeusGtid(TMServer.getRootCoordinator(ltid).getGTID());
	}

	/**
	 * A null handle is ignored, and putDone failures are only logged at FINE; the record then
	 * stays active and is replayed on the next start.
	 */
	public void logXaDone(XACommittingTx tx)
	{
		if (tx == null)
		{
			return;
		}

		try
		{
			xaLog.putDone(null, tx);
		}
		catch (Exception e)
		{
			logger.log(Level.FINE, "", e);
		}
	}

	/**
	 * Same contract as logXaDone, but marks the resource log record done.
	 */
	public void logResourceDone(XACommittingTx tx)
	{
		if (tx == null)
		{
			return;
		}

		try
		{
			resourceLog.putDone(null, tx);
		}
		catch (Exception e)
		{
			logger.log(Level.FINE, "", e);
		}
	}

	/**
	 * Waits for recovery so a tx rebuilt by replay is found before its decision is read.
	 */
	public final byte getDecisionForIncompletedTx(long ltid, int time)
	{
		waitForRecovery();
		IncompletedTx tx = txRecoveryDelegator.getIncompletedTx(ltid, time);
		return TxRecoveryDelegator.getDecision(tx);
	}

	/**
	 * Looks first in the delegator's external xid list. If that misses and the xid uses the
	 * JEUS-specific incompleted format, its gtrid bytes are parsed as a GTID and the tx is looked
	 * up by that GTID's ltid and time. A null xid or null gtrid gives null.
	 */
	private  IncompletedTx getMatchingIncompletedTx(Xid xid)
	{
		if (xid == null)
		{
			return null;
		}

		IncompletedTx tx = txRecoveryDelegator.getTxFromXidList(xid);
		if (tx == null)
		{
			// JEUS format xid: look the transaction up by its GTID
			if (xid != null && xid.getFormatId() == IncompletedTransactionInfo.JEUS_SPECIFIC_INCOMPLETED_FORMAT_XID)
			{
				byte[] gtidBytes = xid.getGlobalTransactionId();
				if (gtidBytes == null)
				{
					return null;
				}

				GTID jeusGtid = new GTID(gtidBytes);
				tx = txRecoveryDelegator.getIncompletedTx(jeusGtid.getLTID(), jeusGtid.getTime());
			}
		}
		return tx;
	}

	/**
	 * Records the decision, 0 for commit and 1 for rollback, then tries to finish the tx. A tx
	 * rebuilt from the log is resynced through its children, while a live one needs every current
	 * XA resource resynced and no children left. Every outcome that does not complete the tx
	 * throws TMException.
	 */
	public final void setGlobalDecisionForIncompletedTransaction(Xid xid, boolean commit) throws TMException, XAException
	{
		waitForRecovery();

		IncompletedTx tx = getMatchingIncompletedTx(xid);

		if (tx == null)
		{
			throw new TMException("This xid is not known to JEUS, and maybe there are several possible reasons. \n" +
				"1. this xid is already recovered, 2. recover() is not called " +
				"before calling commit or rollback, 3. the decision of the xid is rollback. : " + XidToString.getXidString(xid));
		}

		if (logger.isLoggable(JeusMessage_TMRecovery0._1004_LEVEL))
		{
			logger.logp(JeusMessage_TMRecovery0._1004_LEVEL, "HowlLogManager",
				"setGlobalDecisionForIncompletedExternalTransaction", JeusMessage_TMRecovery0._1004,
				new Object[]{XidToString.getXidString(xid), (commit ? "commit" : "rollback")});
		}

		byte decision = commit ? (byte) 0 : (byte) 1;

		tx.setGlobalDecision(decision);

		if (tx.isRecovered())
		{
			boolean completed = txRecoveryDelegator.resyncChildTx(tx, xid);
			if (!completed)
			{
				throw new TMException(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1508,
					new Object[]{xid, tx}) + "because re-synchronous child tx returns false");
			}
		}
		else
		{
			// The resync can complete and remove this tx as a side effect, which the following
			// isCompletedTx check catches.
			Map currentFailedRef = txRecoveryDelegator.resyncCurrentXAResources();

			// txRecoveryDelegator.resyncCurrentXAResources() makes some changes on incompletedTXMap
			// so need to check this condition.
			if (txRecoveryDelegator.isCompletedTx(tx))
			{
				return;
			}

			if (currentFailedRef.size() == 0)
			{
				// Only a tx without children can be finished here: its log record is marked done,
				// then it is dropped from the delegator's lists.
				if (tx.isChildsEmpty())
				{
					logXaDone((XACommittingTx) tx.getHandback());
					removeIncompletedTx(tx);
					return;
				}
				else
				{
					throw new TMException(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1508,
						new Object[]{xid, tx}));
				}
			}

			throw new TMException(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1508,
				new Object[]{xid, tx}) +
				"because current failed reference size = " +
				currentFailedRef.size());
		}
	}

	public IncompletedTx getIncompletedExternalTx(Xid xid)
	{
		waitForRecovery();
		return txRecoveryDelegator.getTxFromXidList(xid);
	}

	public IncompletedTx getIncompletedTx(GTID gtid)
	{
		if (gtid == null)
		{
			return null;
		}
		else
		{
			return txRecoveryDelegator.getIncompletedTx(gtid.getLTID(), gtid.getTime());
		}
	}

	public ResourceImpl[] getIncompletedOtsResources()
	{
		waitForRecovery();
		return txRecoveryDelegator.getIncompletedOtsResources();
	}

	public IncompletedTx getIncompletedOtsTx(ResourceImpl rsc)
	{
		waitForRecovery();
		return txRecoveryDelegator.getIncompletedOtsTx(rsc);
	}

	/**
	 * Marks the resource log record done only when the delegator actually held and removed the
	 * reference, so a reference unknown to it writes nothing.
	 */
	public final void removeRecoveredReferenceInfo(ReferenceInfo ref)
	{
		ReferenceInfo storedRef = txRecoveryDelegator.removeRecoveredResourceRef(ref);
		if (storedRef != null)
		{
			logResourceDone((XACommittingTx) storedRef.getHandback());
		}
	}

	public final void addIncompletedSubTX(SubCoordinator coord)
	{
		subXidContainer.putRecoverXidMap(coord);
	}

	/**
	 * Refuses to return sub xids while failed recovered resources remain, so recovery is not
	 * reported complete too early.
	 */
	public final Xid[] getSubXids(TMInfo socketID) throws TMException
	{
		waitForRecovery();
		if (txRecoveryDelegator.failedRsrcRemains())
		{
			// recovered resource(s) remains.
			throw new TMException("Due to failed resources, cannot recover");
		}

		return subXidContainer.getJEUSFormatXids(socketID);
	}

	public final void setGlobalDecisionForSubXids(Xid xid, boolean commit) throws TMException
	{
		subXidContainer.setGlobalDecision(xid, commit);
	}

	public final void removeIncompleteSubTx(SubCoordinator coord)
	{
		subXidContainer.removeIncompleteSubTx(coord);
	}

	/**
	 * Removes tx from the main incompleted list and, only when something was removed and it
	 * carries an external xid, from the xid list keyed by that xid and tx's resource.
	 */
	public void removeIncompletedTx(IncompletedTx tx)
	{
		if (tx == null)
		{
			return;
		}

		IncompletedTx removed = txRecoveryDelegator.removeTxFromIncompletedTxList(tx);
		
		if (removed == null)
		{
			return;
		}

		Xid externalXid = removed.getExternalXid();

		if (externalXid == null)
		{
			return;
		}

		txRecoveryDelegator.removeTxFromXidList(externalXid, tx.getResource());
	}

	// change RecoveredSubTX information.
	public boolean completeRecoveredSubCoordinator(GTID gtid, boolean commit) throws TMException
	{
		return subXidContainer.setGlobalDecision(gtid, commit);
	}

	public void waitForRecovery()
	{
		txRecoveryDelegator.waitForRecovery();
	}

	/**
	 * Synchronized with start, close and resyncXAResources. Runs transaction recovery first and
	 * then starts OTS recovery for resources it left incompleted.
	 */
	public synchronized void doRecover()
	{
		txRecoveryDelegator.doTxRecovery();
		doRecoverOTS();
	}

	/**
	 * Returns without starting a thread when there are no incompleted OTS resources. Any earlier
	 * recovery thread is interrupted before its replacement starts, so only the newest one is kept
	 * in otsRecoveryThread.
	 */
	private void doRecoverOTS()
	{
		ResourceImpl[] resources = getIncompletedOtsResources();
		if (resources == null || resources.length <= 0)
		{
			return;
		}
		
		if (logger.isLoggable(JeusMessage_OTS0._1101_LEVEL))
		{
			logger.logp(JeusMessage_OTS0._1101_LEVEL, "HowlLogManager", "doRecoverOTS", JeusMessage_OTS0._1101,
					new Integer(resources.length));
		}
		
		ArrayList<ResourceImpl> list = new ArrayList<ResourceImpl>();
		for (int i=0; i<resources.length; i++)
		{
			list.add(resources[i]);
		}
		
		if (otsRecoveryThread != null)
		{
			otsRecoveryThread.interrupt();
		}
		otsRecoveryThread = getOTSRecoveryThread(tmServer, "OTS Recovery Thread", list);
		otsRecoveryThread.start();
	}
	
	/**
	 * Factory method that subclasses can override to supply their own OTS recovery thread.
	 */
	protected OTSRecoveryThread getOTSRecoveryThread(TMInfo tmInfo, String name, List<ResourceImpl> list)
	{
		return new OTSRecoveryThread(tmInfo, name, list);
	}

	public final synchronized Map resyncXAResources(Map recoveredResourceMap)
	{
		return txRecoveryDelegator.resyncXAResources(recoveredResourceMap, true);
	}

	public final boolean hasIncompletedTx()
	{
		waitForRecovery();
		return txRecoveryDelegator.hasIncompletedTx();
	}

	public final Xid[] getIncompleteExternalXids()
	{
		waitForRecovery();
		return txRecoveryDelegator.getIncompletedExternalXids();
	}

	/**
	 * An unknown xid returns quietly. Otherwise the child xids are forgotten, and only when that
	 * completes is the log record marked done and the tx removed; if not, the exception reports
	 * the number of failed resources.
	 */
	public final void forgetIncompleteTx(Xid xid) throws TMException
	{
		waitForRecovery();

		IncompletedTx tx = getMatchingIncompletedTx(xid);

		if (tx == null)
		{
			return;
		}

		boolean completionDone = txRecoveryDelegator.forgetChildTx(tx.getChildXids(), xid);

		if (completionDone)
		{
			// completed
			logXaDone((XACommittingTx) tx.getHandback());
			removeIncompletedTx(tx);
		}
		else
		{
			throw new TMException(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1504,
				new Object[]{Integer.valueOf(txRecoveryDelegator.failedResourceSize())}));
		}
	}

	public final void forgetIncompleteTxForSubXids(Xid xid) throws TMException
	{
		subXidContainer.forgetIncompletedTx(xid);
	}

	public final ReferenceInfo[] getRecoveredXAResourceInfo()
	{
		return txRecoveryDelegator.getRecoveredXAResourceInfo();
	}

	public final ReferenceInfo[] getCurrentXAResourceInfo()
	{
		return txRecoveryDelegator.getCurrentXAResourceInfo();
	}

	public boolean inRecovery()
	{
		return txRecoveryDelegator.inRecovery();
	}

	public final IncompletedTx[] getAllIncompletedTx()
	{
		waitForRecovery();
		return txRecoveryDelegator.getAllIncompletedTx();
	}

	void addToSubXidContainer(Xid xid, ReferenceInfo info)
	{
		subXidContainer.putRecoverXidMap(xid, info);
	}

	boolean moreIncompletedSubTx()
	{
		return subXidContainer.hasIncompleteSubTx();
	}

	void replayCompletionForSubTx()
	{
		subXidContainer.sendReplayCompletion();
	}

	public SubCoordinatorXidContainer getSubXidContainer()
	{
		return this.subXidContainer;
	}

	/**
	 * Reports true only between logCommit and logDone or addIncompletedTX for the same ltid.
	 */
	public synchronized boolean isRunningTx(long tx)
	{
		return (committingTxMap.get(new Long(tx)) != null);
	}

	/**
	 * True while either the delegator's resource monitor thread or the OTS recovery thread is
	 * still running.
	 */
	public boolean hasPendingRecoveryThread()
	{
		return txRecoveryDelegator.isResourceMonitorThreadRunning() ||
				(otsRecoveryThread != null && otsRecoveryThread.isRunning());
	}

	/**
	 * Holds a registration deferred during recovery until registerDeferredXaResourceFactory
	 * replays it.
	 */
	private static final class ResourceItem
	{
		private final String exportName;
		private final XAResourceFactory xaResourceFactory;

		public ResourceItem(String exportName, XAResourceFactory xaResourceFactory)
		{
			this.exportName = exportName;
			this.xaResourceFactory = xaResourceFactory;
		}

		public String getExportName()
		{
			return exportName;
		}

		public XAResourceFactory getXaResourceFactory()
		{
			return xaResourceFactory;
		}
	}

	/**
	 * Replay listener that rebuilds state from each active XACOMMIT record. The first byte of
	 * field 0 selects the layout written by registerXaResourceFactory or logCommit, and record
	 * types other than XACOMMIT are ignored.
	 */
	private static final class resourceAcquirer implements ReplayListener
	{
		private TxRecoveryDelegator txRecoveryDelegator;

		public resourceAcquirer(TxRecoveryDelegator txRecoveryDelegator)
		{
			this.txRecoveryDelegator = txRecoveryDelegator;
		}

		public final void onRecord(LogRecord lr)
		{
			switch (lr.type)
			{
				// committed XA log records
				case LogRecordType.XACOMMIT:
				{
					byte[][] data = lr.getFields();
					byte type = data[0][0];

					long ltid;
					int startTime;
					IncompletedTx tx;

					switch (type)
					{
						case XA_RESOURCE_LOG :
							{
								String exportName = null;
								// A factory that cannot be deserialized, for example because its
								// class is not on the classpath, is logged and skipped so that
								// replay continues with the remaining records.
								try
								{
									exportName = (String) serializer.deserializeWithCNFE(data[1]);
									XAResourceFactory resourceRef = (XAResourceFactory) serializer.deserializeWithCNFE(data[2]);

									if (logger.isLoggable(JeusMessage_TMRecovery0._1101_LEVEL))
									{
										logger.log(JeusMessage_TMRecovery0._1101_LEVEL, JeusMessage_TMRecovery0._1101,
											resourceRef);
									}

									// The HOWL handle and the record's tod are stored so the
									// reference can later be marked done and dated.
									ReferenceInfo value = new ReferenceInfo(resourceRef, exportName,
											((XALogRecord) lr).getTx(), lr.tod);
									txRecoveryDelegator.addRecorveredResourceRef(value, value);
								}
								catch (Exception e)
								{
									if (e instanceof ClassNotFoundException)
									{
										if (logger.isLoggable(JeusMessage_TMRecovery0._1105_LEVEL))
										{
											logger.log(JeusMessage_TMRecovery0._1105_LEVEL, JeusMessage_TMRecovery0._1105,
												new Object[]{exportName,
												ClassNotFoundException.class.getName() + ":" + e.getMessage()});
										}
									}
									else if (logger.isLoggable(JeusMessage_TMRecovery0._1106_LEVEL))
									{
										logger.log(JeusMessage_TMRecovery0._1106_LEVEL, JeusMessage_TMRecovery0._1106,
											exportName, e);
									}
								}
								break;
							}

						case COMMIT_LOG :
							{
								startTime = ByteUtil.convertToInt(data[1]);
								ltid = ByteUtil.convertToLong(data[2]);

								// A local commit record becomes a recovered, PREPARED tx with a
								// null xid, a GTID built from its ltid and start time, and
								// decision 0.
								tx = new IncompletedTx(ltid, startTime, lr.tod,
										new GTID(txRecoveryDelegator.tmServer, ltid, null, startTime),
										null, ((XALogRecord) lr).getTx(), null, true, (byte) 0, Status.STATUS_PREPARED, null);

								if (logger.isLoggable(JeusMessage_TMRecovery0._1102_LEVEL))
								{
									logger.logp(JeusMessage_TMRecovery0._1102_LEVEL, "HowlLogManager$resourceAcquirer",
										"onRecord", JeusMessage_TMRecovery0._1102, new Long(ltid));
								}

								txRecoveryDelegator.addIncompletedTx(tx, tx, null, null);
								break;
							}

						case EXTERNAL_PREPARE_LOG :
							{
								startTime = ByteUtil.convertToInt(data[1]);
								ltid = ByteUtil.convertToLong(data[2]);
								// Fields 3 to 5 restore the external Xid exactly as logCommit
								// wrote its gtrid, branch qualifier and format id.
								Xid xid = new XidImpl(data[3], data[4], ByteUtil.convertToInt(data[5]));

								// Decision -1 differs from both values
								// setGlobalDecisionForIncompletedTransaction writes, so the tx
								// stays undecided until that method or the delegator sets it.
								tx = new IncompletedTx(ltid, startTime, lr.tod,
										new GTID(txRecoveryDelegator.tmServer, ltid, xid, startTime),
										xid, ((XALogRecord) lr).getTx(), null, true, (byte) -1, Status.STATUS_PREPARED, null);

								if (logger.isLoggable(JeusMessage_TMRecovery0._1103_LEVEL))
								{
									logger.logp(JeusMessage_TMRecovery0._1103_LEVEL, "HowlLogManager$resourceAcquirer",
										"onRecord", JeusMessage_TMRecovery0._1103,
										new Object[]{new Long(ltid), XidToString.getXidString(xid)});
								}

								txRecoveryDelegator.addIncompletedTx(tx, tx, xid, null);
							}
							break;
						case  OTS_PREPARE_LOG:
							{
								startTime = ByteUtil.convertToInt(data[1]);
								ltid = ByteUtil.convertToLong(data[2]);

								OTSXid otsXid = new OTSXid(data[3], data[4], ByteUtil.convertToInt(data[5]));

								ResourceImpl rsc;
								byte decision;

								// A non-empty coordinator field means a resource existed: a
								// resource already cached for this xid is reused, otherwise one is
								// built with a stub bound to the stored reference and cached. The
								// decision is then -1. An empty field gives no resource and
								// decision 0, the value used for commit.
								if (data[OTS_PREPARE_LENGTH - 1].length > 0)
								{
									rsc = ResourceImpl.getCachedResource(otsXid);
									if (rsc == null)
									{
										rsc = new ResourceImpl(otsXid);
										_RecoveryCoordinatorStub recoveryCoord = new _RecoveryCoordinatorStub();
										makeCorbaObjectFromString(data[OTS_PREPARE_LENGTH - 1], recoveryCoord);
										rsc.setRecoveryCoordinator(recoveryCoord);
										ResourceImpl.putCachedResource(otsXid, rsc);
									}
									decision = -1;
								}
								else
								{
									rsc = null;
									decision = 0;
								}

								tx = new IncompletedTx(ltid, startTime, lr.tod,
										new GTID(txRecoveryDelegator.tmServer, ltid, otsXid, startTime),
										otsXid, ((XALogRecord) lr).getTx(), rsc, true, decision, Status.STATUS_PREPARED, null);

								if (logger.isLoggable(JeusMessage_TMRecovery0._1103_LEVEL))
								{
									logger.logp(JeusMessage_TMRecovery0._1103_LEVEL, "HowlLogManager$resourceAcquirer",
										"onRecord", JeusMessage_TMRecovery0._1103,
										new Object[]{new Long(ltid), XidToString.getXidString(otsXid)});
								}

								txRecoveryDelegator.addIncompletedTx(tx, tx, otsXid, rsc);
							}
							break;

						// An unknown type tag aborts by throwing; the message reports the record's
						// field count, not the tag.
						default :
							throw new RuntimeException("Unknown log data : " + data.length);
					}
					break;
				}
			}
		}

		/**
		 * Parses the stored string with the ORB and moves the parsed object's delegate onto the
		 * stub, so the typed stub calls the original coordinator.
		 */
		private void makeCorbaObjectFromString(byte[] data, _RecoveryCoordinatorStub recoveryCoord)
		{
			String str = new String(data);
			
			org.omg.CORBA.Object obj = jeus.transaction.ots.Configuration.getORB().string_to_object(str);
			
			Delegate delegate = ((ObjectImpl)obj)._get_delegate();
			recoveryCoord._set_delegate(delegate);
		}

		/**
		 * Rethrows replay errors unchecked instead of swallowing them.
		 */
		public final void onError(LogException exception)
		{
			throw new RuntimeException(exception);
		}

		/**
		 * Gives the replay an XALogRecord to fill, so the casts to XALogRecord in onRecord that
		 * read getTx() hold.
		 */
		public final LogRecord getLogRecord()
		{
			return new XALogRecord(120);
		}
	} // end of resourceAcquirer class
}
