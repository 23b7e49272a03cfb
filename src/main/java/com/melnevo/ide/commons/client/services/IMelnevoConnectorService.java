package com.melnevo.ide.commons.client.services;

import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;

import java.io.IOException;

/**
 * Talks to Melnevo servers.
 */
public interface IMelnevoConnectorService {

	/** Returns the server's state. */
	EMelnevoServerState getServerState(MelnevoServerCredentials credentials);

	/**
	 * Has the server analyze the file's content as if it were committed, and returns its findings. Throws a
	 * {@link java.io.FileNotFoundException} when the server does not know the project.
	 */
	FindingsFetchSuccess fetchPreCommitFindings(MelnevoServerCredentials credentials,
			RemoteResourceReference resource, String content) throws IOException;
}
