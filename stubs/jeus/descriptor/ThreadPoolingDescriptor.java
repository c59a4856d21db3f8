// A stand-in for the host application server's thread pool configuration bean (jeus.descriptor.ThreadPoolingDescriptor).
package jeus.descriptor;

/** Passed through to ManagedThreadPoolFactory; no setting of it is read by the transaction manager. */
public class ThreadPoolingDescriptor {
}
