/*
 * Immutable data naming what the server did not know: the server URL, the project id and the
 * branch name, all kept as given so the report can show them together.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;

/** The Melnevo server does not know the branch of a project. */
public class MelnevoBranchNotFoundNotification implements INotification {

	private final URI serverUrl;

	private final String projectId;

	private final String branch;

	public MelnevoBranchNotFoundNotification(URI serverUrl, String projectId, String branch) {
		this.serverUrl = serverUrl;
		this.projectId = projectId;
		this.branch = branch;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getBranch() {
		return branch;
	}
}
