/*
 * A TMException subtype that carries only a message, passed unchanged to the superclass.
 */
package jeus.transaction.logging;

import jeus.transaction.TMException;

@SuppressWarnings("serial")
public class XAResourceFactoryCreationException extends TMException
{
	public XAResourceFactoryCreationException(String s)
	{
		super(s);
	}

}
