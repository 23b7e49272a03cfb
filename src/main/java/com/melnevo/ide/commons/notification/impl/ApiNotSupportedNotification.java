/*
 * Immutable data for a report that a newer server is needed: the lowest server version that
 * supports the call, kept as text, and a ready message.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** A service call needs a newer Melnevo server. */
public class ApiNotSupportedNotification implements INotification {

	private final String lowestSupportedServerVersion;

	private final String message;

	public ApiNotSupportedNotification(String lowestSupportedServerVersion, String message) {
		this.lowestSupportedServerVersion = lowestSupportedServerVersion;
		this.message = message;
	}

	public String getLowestSupportedServerVersion() {
		return lowestSupportedServerVersion;
	}

	public String getMessage() {
		return message;
	}
}
