/*
 * Immutable pair of the secure server URL and the insecure one, kept together for the report that
 * warns against sending credentials without encryption.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;

/** A redirect would send credentials over an unencrypted connection. */
public class HttpDowngradeNotification implements INotification {

	private final URI secureServerUrl;

	private final URI insecureServerUrl;

	public HttpDowngradeNotification(URI secureServerUrl, URI insecureServerUrl) {
		this.secureServerUrl = secureServerUrl;
		this.insecureServerUrl = insecureServerUrl;
	}

	public URI getSecureServerUrl() {
		return secureServerUrl;
	}

	public URI getInsecureServerUrl() {
		return insecureServerUrl;
	}
}
