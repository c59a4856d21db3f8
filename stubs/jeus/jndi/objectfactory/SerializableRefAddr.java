// A stand-in for the host application server's JNDI address holding a serializable object (jeus.jndi.objectfactory.SerializableRefAddr).
package jeus.jndi.objectfactory;

import java.io.Serializable;

import javax.naming.RefAddr;

public class SerializableRefAddr extends RefAddr {
	private static final long serialVersionUID = 1L;

	private final Serializable content;

	public SerializableRefAddr(String addrType, Serializable content) {
		super(addrType);
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
