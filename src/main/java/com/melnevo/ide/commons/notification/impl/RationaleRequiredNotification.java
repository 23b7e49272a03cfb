/*
 * Immutable holder of the URL of the server that will not flag findings without a rationale.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;

/** The Melnevo server needs a rationale to flag findings. */
public class RationaleRequiredNotification implements INotification {

	private final URI serverUrl;

	public RationaleRequiredNotification(URI serverUrl) {
		this.serverUrl = serverUrl;
	}

	public URI getServerUrl() {
		return serverUrl;
	}
}
