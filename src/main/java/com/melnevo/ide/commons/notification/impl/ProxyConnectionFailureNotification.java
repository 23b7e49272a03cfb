/*
 * Immutable holder of a ready message about a failed proxy connection, shown as given.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** The connection through the proxy failed. */
public class ProxyConnectionFailureNotification implements INotification {

	private final String message;

	public ProxyConnectionFailureNotification(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
