/*
 * A single callback for leaving the lock screen.
 */
package com.app.free.studio.customer;

/**
 * Closes the lock screen without unlocking; reason tells why.
 */
public interface LockContainerListener {

	void close(int reason);
}
