/*
 * Immutable data for an unknown project. FetchFindingsTask builds it from the mapped server URL
 * and project id when the connector throws FileNotFoundException.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;

/** The Melnevo server does not know the project. */
public class ProjectNotFoundNotification implements INotification {

	private final URI serverUrl;

	private final String projectId;

	public ProjectNotFoundNotification(URI serverUrl, String projectId) {
		this.serverUrl = serverUrl;
		this.projectId = projectId;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}
}
