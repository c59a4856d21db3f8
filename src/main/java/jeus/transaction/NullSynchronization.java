/*
 * Implements Synchronization with before- and after-completion callbacks that both do nothing.
 */
package jeus.transaction;

import javax.transaction.Synchronization;

/**
Just a null synchronization.
*/

public class NullSynchronization implements Synchronization
{
	public void beforeCompletion() {
	}
	public void afterCompletion(int status) {
	}
}
