/*
 * Immutable holder of a ready message; FetchFindingsTask puts the server URL and the exception
 * text into it.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** The connection to a Melnevo server failed. */
public class ConnectionFailureNotification implements INotification {

	private final String message;

	public ConnectionFailureNotification(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
