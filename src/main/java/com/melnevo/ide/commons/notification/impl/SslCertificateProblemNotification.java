/*
 * Immutable holder of a ready message; FetchFindingsTask fills it with the server URL and the
 * SSLException text.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** The Melnevo server's certificate was not accepted. */
public class SslCertificateProblemNotification implements INotification {

	private final String message;

	public SslCertificateProblemNotification(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
