package com.melnevo.ide.commons.client.services;

import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;

import java.io.IOException;

/** Talks to Melnevo servers. */
public interface IMelnevoConnectorService {

	/** Returns the server's state. */
	EMelnevoServerState getServerState(MelnevoServerCredentials credentials);

	/** Returns the findings of the content, as if committed; throws FileNotFoundException for an unknown project. */
	FindingsFetchSuccess fetchPreCommitFindings(MelnevoServerCredentials credentials,
			RemoteResourceReference resource, String content) throws IOException;
}
