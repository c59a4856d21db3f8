package jeus.transaction.comm;

import static jeus.util.message.JeusMessage_TM1.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.util.NetworkAddressTranslation;
import jeus.util.IOUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.properties.JeusTMProperties;
import jeus.util.protocol.ssl.SSLConfig;

/** This class is the core class for transaction management between servers across the network. 
 *  The sub class Manages TMLink by using endpoint and supports to create TMLink.
 */
public final class TMLinkManager implements ConnectionListenerFactory {

	
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * Number of connection try count to target TS
	 */
	private static final int CONNECTION_TRY_COUNT = 3;

	/**
	 * Timeout of connection connect
	 */
	private static final int CONNECTION_CONNECT_TIMEOUT = 60 * 1000;

	/**
	 * Timeout of connection read
	 */
	private static final int CONNECTION_READ_TIMEOUT = 20 * 1000;
	protected static final int backlog = 1000;
	private int port;
	private TMInfo myInfo;
	private ManagedThreadPool tmThreadPool;
	RootCoordinatorProxy rootProxy;
	SubCoordinatorProxy subProxy;
	private Endpoint endPoint;
	public static final int TM_PROTOCOL_VERSION = 1;

	/**
	 * Initialize of TMServer.
	 * ipaddr - the ip address of the host.
	 * port - the designated port number.  
	 * If this is 0 or less, getAvailablePort() is called.  
	 * startPort - start port to lookup an available port.  
	 * @exception 	IOException 
	 * @see			 getAvailablePort()
	 **/
	public final int init(byte[] ipaddr, int port, int startPort, int starttime, int conId, ThreadPoolingDescriptor config)
			throws IOException {

		// export server
		if (logger.isLoggable(_3203_LEVEL)) {
			logger.logp(_3203_LEVEL, "TMLinkManager", "init",
					_3203, new Object[] {String.valueOf(port)});
		}

		rootProxy = new RootCoordinatorProxy(this);
		subProxy = new SubCoordinatorProxy(this);
		tmThreadPool = ManagedThreadPoolFactory.createServiceThreadPool("TMLink", config);
		
		if (port <= 0) {
			port = getAvailablePort(ipaddr, starttime, startPort);
		} else {
			myInfo = new TMInfo(ipaddr, port, starttime, conId);

			String name = "TransactionManager";

			endPoint = new Endpoint(name, myInfo,
                    new ContentHandlerCreator(), this);

			endPoint.export();
		}

        this.port = port;

        if (logger.isLoggable(_3209_LEVEL)) {
            logger.logp(_3209_LEVEL, "TMLinkManager", "export", _3209, myInfo);
        }

        return port;
	}

	/**
	 * @exception	TMException if it can't find a valid port from startPort to startPort+255.    
	 * @return      int real port
	 * @see         Endpoint()
	 */
	private int getAvailablePort(byte[] ipaddr, int starttime, int startPort) throws TMException {
		Endpoint point = null;

		if (startPort <= 0) {
			throw new TMException();
		}

		if (logger.isLoggable(_3205_LEVEL)) {
			logger.logp(_3205_LEVEL, "TMLinkManager", "getAvailablePort",
					_3205, String.valueOf(startPort));
		}

		myInfo = new TMInfo(ipaddr, 0, starttime, -1);

		String name = "TransactionManager";

		SSLConfig config = IOUtil.getSSLConfigForClient();
		int type = JeusTMProperties.isNonBlocking ? 1 : 2;
		
		try {
            point = new Endpoint(name,
                    new IOComponentCreator(type, "IO-"+name, config), myInfo,
                    new ContentHandlerCreator(), this, config);
		} catch (IOException e) {
			throw new TMException(e);
		}

		// get an unique port. It last for 256 times to find a free port.
		int k;
		for (k = 0; k < 256; k++) {
			try {
				int port = startPort + k;
				if (port >= 65535)
					break;
				myInfo.setPort(port);
				point.setPort(myInfo);
				point.export();
				if (logger.isLoggable(_3208_LEVEL)) {
					logger.logp(_3208_LEVEL, "TMLinkManager",
							"getAvailablePort", _3208,
							String.valueOf(port));
				}
				endPoint = point;
				return port;
			} catch (UnknownHostException uhe) {
				throw new TMException(_3244, myInfo.toString(), uhe);
			} catch (IOException se) {
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(_3206_LEVEL, "TMLinkManager",
							"getAvailablePort", _3206,
							String.valueOf(startPort + k), se);
				} else if (logger.isLoggable(_3206_LEVEL)) {
					logger.logp(_3206_LEVEL, "TMLinkManager",
							"getAvailablePort",
							_3206, String.valueOf(startPort + k));
				}

			} catch (Throwable t) {
				throw new TMException(t);
			}
		}
		throw new TMException(_3207, new String[] {String.valueOf(startPort), String.valueOf(k)});
	}

	public final void unexport() {
		logger.log(_3210_LEVEL, _3210);
		endPoint.unexport();
		if (myInfo.getVirtualID() == null && !JeusTMProperties.isNonBlocking) {
			// connect a dummy socket to the exported port.
			try {
				java.net.Socket s = new java.net.Socket("localhost", port);
				s.close();
			} catch (Throwable ex) {
				// ignore
			}
		}
	}

	public final TMLink getLink(TMInfo tmServer) throws ConnectorException {
			SocketStream sockStream = endPoint.getSocketStream(
					translate(tmServer),
                    CONNECTION_TRY_COUNT,
                    new Integer(TM_PROTOCOL_VERSION),
                    CONNECTION_CONNECT_TIMEOUT,
                    CONNECTION_READ_TIMEOUT);

		return (TMLink) sockStream.getListener();
	}

	/**
	 * The TM at the address its NAT mapping gives (jeus.tm.net.address-mapping-properties), else tmServer
	 */
	private static TMInfo translate(TMInfo tmServer) {
		String origin = tmServer.getIPString();
		String translated = NetworkAddressTranslation.getTranslation(origin);
		if (translated == null) {
			return tmServer;
		}
		if (logger.isLoggable(_3795_LEVEL)) {
			logger.logp(_3795_LEVEL, "TMLinkManager", "getLink", _3795, new Object[] {origin, translated});
		}
		try {
			TMInfo target = new TMInfo(InetAddress.getByName(translated).getAddress(), tmServer.getPort(),
					tmServer.getTime(), tmServer.getVirtualPort());
			if (logger.isLoggable(_3796_LEVEL)) {
				logger.logp(_3796_LEVEL, "TMLinkManager", "getLink", _3796, new Object[] {origin, translated});
			}
			return target;
		} catch (UnknownHostException e) {
			if (logger.isLoggable(_3797_LEVEL)) {
				logger.logp(_3797_LEVEL, "TMLinkManager", "getLink", _3797, new Object[] {origin, translated}, e);
			}
			return tmServer;
		}
	}

	/**
	 * return proxy of SubCoordinator under management
	 */
	public SubCoordinatorProxy getSubCoordinatorProxy() {
		return subProxy;
	}

	public final String getGTID(long ltid) {
		return myInfo.getGTID(ltid);
	}

	public final String toString() {
		return myInfo.toString();
	}

	/**
	 * This is a function of ConnectionListenerFactory.<br>
	 * Creates a ConnectionListener of TMLink type.
	 * 
	 * @return ConnectionListener 
	 *                        
	 */
	public final ConnectionListener createConnectionListener(Socket socket,
			SocketID socketID) {
		return new TMLink(this);
	}

	public final TMInfo getMyInfo() {
		return myInfo;
	}

	public ManagedThreadPool getTmThreadPool() {
		return tmThreadPool;
	}
}
