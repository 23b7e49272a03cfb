/*
 * Immutable data for a failed flagging: the server URL and the id of the finding that could not be
 * flagged, passed unchanged to the report method.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;

/** A Melnevo server could not flag a finding. */
public class FindingFlaggingFailedNotification implements INotification {

	private final URI serverUrl;

	private final String findingId;

	public FindingFlaggingFailedNotification(URI serverUrl, String findingId) {
		this.serverUrl = serverUrl;
		this.findingId = findingId;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getFindingId() {
		return findingId;
	}
}
