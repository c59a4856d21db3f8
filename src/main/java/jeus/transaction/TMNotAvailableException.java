package jeus.transaction;

/**
 * The transaction manager of this JVM is not started (or no longer running).
 */
public class TMNotAvailableException extends TMException {
	private static final long serialVersionUID = -2207456203574419337L;

	public TMNotAvailableException() {
		super();
	}

	public TMNotAvailableException(String s) {
		super(s);
	}
}
