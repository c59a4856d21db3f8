// A stand-in for the host application server's object serializer (jeus.util.Serializer), on Java serialization.
package jeus.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class Serializer {
	public byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	/** Reads one object; a class that cannot be found is reported as ClassNotFoundException. */
	public Object deserializeWithCNFE(byte[] data) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		}
	}

	/** Resolves classes with the thread context class loader first. */
	private static final class ContextObjectInputStream extends ObjectInputStream {
		ContextObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				try {
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					// primitives and classes of other loaders: fall through
				}
			}
			return super.resolveClass(desc);
		}
	}
}
