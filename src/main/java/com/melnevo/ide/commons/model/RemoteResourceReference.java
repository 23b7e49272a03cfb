/*
 * Immutable address of a server file: server URL, project, and a slash-separated code path
 * relative to the folder of the configuration that produced the mapping.
 */
package com.melnevo.ide.commons.model;

import java.net.URI;

/** A file of a project on a Melnevo server, by its path in the project's code. */
public class RemoteResourceReference {

	private final URI serverUrl;

	private final String melnevoProject;

	private final String codePath;

	public RemoteResourceReference(URI serverUrl, String melnevoProject, String codePath) {
		this.serverUrl = serverUrl;
		this.melnevoProject = melnevoProject;
		this.codePath = codePath;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getMelnevoProject() {
		return melnevoProject;
	}

	public String getCodePath() {
		return codePath;
	}
}
