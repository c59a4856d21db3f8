// Stand-in for the host application server's network library: a TCP endpoint (listener, connection cache, handshake).
package jeus.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.impl.NodeInfo;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * Listens on the port of its SocketID and keeps one connection per remote endpoint, accepted or opened.
 * Blocking sockets, one daemon reader thread per connection. Frame: int length | byte kind | int requestId | payload.
 * Handshake: the connector sends a NetworkControlPacket with its own SocketID; the acceptor answers with a packet
 * carrying the acceptor's SocketID and data 1.
 */
public class Endpoint {
	private static final Logger logger = Logger.getLogger("jeus.net");

	private static final int HANDSHAKE_TIMEOUT = 20 * 1000;

	private static final byte BYTES = 0;
	private static final byte BYTES_REQUEST = 1;
	private static final byte OBJECT = 2;
	private static final byte OBJECT_REQUEST = 3;
	private static final byte REPLY = 4;

	private final String name;
	private final ConnectionListenerFactory factory;
	private final SSLConfig sslConfig;
	private volatile SocketID socketID;
	private ServerSocket serverSocket;
	private final ConcurrentHashMap<NodeInfo, Stream> streams = new ConcurrentHashMap<NodeInfo, Stream>();
	private final Set<Stream> allStreams = ConcurrentHashMap.newKeySet();
	private final ConcurrentHashMap<NodeInfo, Object> connectLocks = new ConcurrentHashMap<NodeInfo, Object>();

	public Endpoint(String name, SocketID socketID, ContentHandlerCreator contentHandlerCreator,
			ConnectionListenerFactory factory) throws IOException {
		this(name, null, socketID, contentHandlerCreator, factory, null);
	}

	public Endpoint(String name, IOComponentCreator ioComponentCreator, SocketID socketID,
			ContentHandlerCreator contentHandlerCreator, ConnectionListenerFactory factory, SSLConfig sslConfig)
			throws IOException {
		this.name = name;
		this.socketID = socketID;
		this.factory = factory;
		this.sslConfig = sslConfig;
	}

	/** the SocketID (and so the port) used by the next export */
	public void setPort(SocketID socketID) {
		this.socketID = socketID;
	}

	/** listens on the port of the SocketID on all interfaces; a busy port throws and leaves nothing open */
	public synchronized void export() throws IOException {
		if (serverSocket != null) {
			return;
		}
		ServerSocket ss = sslConfig == null ? new ServerSocket()
				: sslConfig.getServerSocketFactory().createServerSocket();
		try {
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(socketID.getPort()));
		} catch (IOException e) {
			ss.close();
			throw e;
		}
		serverSocket = ss;
		start(() -> accept(ss), name + "-Acceptor-" + ss.getLocalPort());
	}

	/** closes the listener and every connection */
	public void unexport() {
		ServerSocket ss;
		synchronized (this) {
			ss = serverSocket;
			serverSocket = null;
		}
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException e) {
				// ignore
			}
		}
		for (Stream s : allStreams) {
			s.destroy();
		}
	}

	/** the live connection to target, or a new one (up to tries attempts) */
	public SocketStream getSocketStream(SocketID target, int tries, Object piggyback, int connectTimeout,
			int readTimeout) throws ConnectorException {
		NodeInfo key = key(target);
		Stream s = streams.get(key);
		if (s != null && !s.closed.get()) {
			return s;
		}
		synchronized (connectLocks.computeIfAbsent(key, k -> new Object())) {
			s = streams.get(key);
			if (s != null && !s.closed.get()) {
				return s;
			}
			IOException last = null;
			for (int i = 0; i < Math.max(tries, 1); i++) {
				try {
					return connect(target, key, piggyback, connectTimeout, readTimeout);
				} catch (IOException e) {
					last = e;
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, name + ": connecting to " + key + " failed (try " + (i + 1) + ")", e);
					}
				}
			}
			throw new ConnectorException("connecting to " + key + " failed", last);
		}
	}

	private Stream connect(SocketID target, NodeInfo key, Object piggyback, int connectTimeout, int readTimeout)
			throws IOException {
		Socket sock = sslConfig == null ? new Socket() : sslConfig.getSocketFactory().createSocket();
		Stream st = null;
		NetworkControlPacket answer;
		try {
			sock.connect(new InetSocketAddress(target.getHost(), target.getPort()), connectTimeout);
			sock.setSoTimeout(readTimeout);
			sock.setTcpNoDelay(true);
			st = new Stream(sock);
			st.socketID = target;
			st.listener = factory.createConnectionListener(sock, target);
			st.listener.connectionConnected(st);
			int type = NetworkControlPacket.CONNECT;
			st.write(new NetworkControlPacket(type, socketID, st.listener.getPiggybackData(type, st, piggyback)));
			answer = (NetworkControlPacket) st.readHandshake();
			if (!Integer.valueOf(1).equals(answer.getData())) {
				throw new ConnectorException("connection refused by " + key);
			}
			if (answer.getSocketID() != null) {
				st.socketID = answer.getSocketID();
			}
			sock.setSoTimeout(0);
		} catch (Exception e) {
			if (st != null) {
				st.close(e);
			} else {
				sock.close();
			}
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		st.register(key);
		st.listener.connectionEstablished(st);
		if (st.listener instanceof AcceptorConnectionListener) {
			((AcceptorConnectionListener) st.listener).connectionAccepted(st, answer.getType(), answer.getPiggyback());
		}
		start(st::read, name + "-Reader-" + key);
		return st;
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket sock = ss.accept();
				start(() -> serve(ss, sock), name + "-Reader-" + sock.getRemoteSocketAddress());
			} catch (IOException e) {
				if (!ss.isClosed() && logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, name + ": accept failed", e);
				}
			}
		}
	}

	/** handshake of an accepted connection, then its reader loop */
	private void serve(ServerSocket ss, Socket sock) {
		Stream st = null;
		try {
			sock.setSoTimeout(HANDSHAKE_TIMEOUT);
			sock.setTcpNoDelay(true);
			st = new Stream(sock);
			NetworkControlPacket p = (NetworkControlPacket) st.readHandshake();
			SocketID remote = p.getSocketID();
			int type = p.getType();
			st.socketID = remote;
			st.listener = factory.createConnectionListener(sock, remote);
			st.listener.connectionConnected(st);
			if (ss.isClosed()) {
				throw new SocketException(name + " is unexported");
			}
			NetworkControlPacket answer = new NetworkControlPacket(type, socketID,
					st.listener.getPiggybackData(type, st, p.getPiggyback()));
			if (st.listener instanceof AcceptorConnectionListener) {
				((AcceptorConnectionListener) st.listener).connectionAllowed(st, answer, type, p.getPiggyback());
			} else {
				answer.setData(1);
				st.write(answer);
			}
			if (!Integer.valueOf(1).equals(answer.getData())) {
				throw new ConnectorException("connection from " + remote + " refused");
			}
			sock.setSoTimeout(0);
			st.register(key(remote));
			if (st.listener instanceof AcceptorConnectionListener) {
				((AcceptorConnectionListener) st.listener).connectionAccepted(st, type, p.getPiggyback());
			}
			if (ss.isClosed()) {
				st.destroy();
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, name + ": handshake with " + sock.getRemoteSocketAddress() + " failed", e);
			}
			if (st != null) {
				st.close(e);
			} else {
				try {
					sock.close();
				} catch (IOException ignore) {
					// ignore
				}
			}
			return;
		}
		st.read();
	}

	private static NodeInfo key(SocketID id) {
		return new NodeInfo(id.getHost(), id.getPort(), id.getVirtualID());
	}

	private static void start(Runnable r, String threadName) {
		Thread t = new Thread(r, threadName);
		t.setDaemon(true);
		t.start();
	}

	private static byte[] bytes(ByteBuffer buffer) {
		byte[] a = new byte[buffer.position()];
		buffer.duplicate().flip().get(a);
		return a;
	}

	private static byte[] encode(Object obj) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(obj);
		}
		return b.toByteArray();
	}

	private static Object decode(byte[] data) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				try {
					return Class.forName(desc.getName(), false, cl != null ? cl : ClassLoader.getSystemClassLoader());
				} catch (ClassNotFoundException e) {
					return super.resolveClass(desc);
				}
			}
		}) {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	private final class Stream extends SocketStream {
		private final Socket socket;
		private final DataInputStream in;
		private final DataOutputStream out;
		final AtomicBoolean closed = new AtomicBoolean();
		private final AtomicInteger nextId = new AtomicInteger();
		private final ConcurrentHashMap<Integer, MsgSync> pending = new ConcurrentHashMap<Integer, MsgSync>();
		/** id of the request that the current thread is processing */
		private final ThreadLocal<Integer> currentRequest = new ThreadLocal<Integer>();
		volatile SocketID socketID;
		volatile ConnectionListener listener;
		private volatile NodeInfo key;
		private byte inKind;
		private int inId;

		Stream(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		public void write(ByteBuffer buffer) throws IOException {
			send(BYTES, 0, bytes(buffer));
		}

		public void write(ByteBuffer buffer, MsgSync sync) throws IOException {
			request(BYTES_REQUEST, bytes(buffer), sync);
		}

		public void write(Object obj) throws IOException {
			send(OBJECT, 0, encode(obj));
		}

		public void write(Object obj, MsgSync sync) throws IOException {
			request(OBJECT_REQUEST, encode(obj), sync);
		}

		public void writeReply(Object obj) throws IOException {
			Integer id = currentRequest.get();
			if (id == null) {
				throw new IOException("no request to reply to on " + this);
			}
			send(REPLY, id, encode(obj));
		}

		public void destroy() {
			close(null);
		}

		public SocketID getSocketID() {
			return socketID;
		}

		public ConnectionListener getListener() {
			return listener;
		}

		public String toString() {
			return "SocketStream[" + socket.getLocalSocketAddress() + " -> " + socket.getRemoteSocketAddress() + ", "
					+ socketID + "]";
		}

		private void request(byte kind, byte[] payload, MsgSync sync) throws IOException {
			int id = nextId.incrementAndGet();
			pending.put(id, sync);
			try {
				if (closed.get()) {
					throw new SocketException(this + " is closed");
				}
				send(kind, id, payload);
			} catch (IOException e) {
				pending.remove(id);
				throw e;
			}
		}

		private synchronized void send(byte kind, int id, byte[] payload) throws IOException {
			out.writeInt(payload.length);
			out.writeByte(kind);
			out.writeInt(id);
			out.write(payload);
			out.flush();
		}

		private byte[] readFrame() throws IOException {
			int length = in.readInt();
			inKind = in.readByte();
			inId = in.readInt();
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		}

		Object readHandshake() throws IOException {
			byte[] data = readFrame();
			if (inKind != OBJECT) {
				throw new StreamCorruptedException("handshake packet expected");
			}
			return decode(data);
		}

		void register(NodeInfo key) {
			this.key = key;
			allStreams.add(this);
			streams.put(key, this);
			if (closed.get()) {
				streams.remove(key, this);
				allStreams.remove(this);
			}
		}

		/** reader loop: replies complete their MsgSync here, everything else goes to the listener's task runner */
		void read() {
			Exception cause = null;
			try {
				while (true) {
					byte[] data = readFrame();
					if (inKind == REPLY) {
						MsgSync sync = pending.remove(inId);
						if (sync != null) {
							sync.setReply(decode(data));
						}
						continue;
					}
					Object msg = inKind == BYTES || inKind == BYTES_REQUEST ? data : decode(data);
					Integer id = inKind == BYTES_REQUEST || inKind == OBJECT_REQUEST ? Integer.valueOf(inId) : null;
					ConnectionListener l = listener;
					l.runDelegatedTask(() -> {
						if (id != null) {
							currentRequest.set(id);
						}
						try {
							l.receiveMessage(msg, this, null);
						} finally {
							currentRequest.remove();
						}
					}, false, msg);
				}
			} catch (EOFException e) {
				// closed by the peer
			} catch (Exception e) {
				if (!closed.get()) {
					cause = e;
				}
			}
			close(cause);
		}

		void close(Exception e) {
			if (!closed.compareAndSet(false, true)) {
				return;
			}
			try {
				socket.close();
			} catch (IOException ignore) {
				// ignore
			}
			if (key != null) {
				streams.remove(key, this);
			}
			allStreams.remove(this);
			IOException failure = new IOException(this + " closed", e);
			for (MsgSync sync : pending.values()) {
				sync.setException(failure);
			}
			pending.clear();
			if (listener != null) {
				listener.connectionClosed(e, this);
			}
		}
	}
}
