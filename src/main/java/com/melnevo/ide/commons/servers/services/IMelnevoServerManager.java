package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.servers.MelnevoServerCredentials;

import java.net.URI;
import java.util.Optional;
import java.util.Set;

/** Keeps the user's Melnevo servers. URLs that differ only in a trailing slash name the same server. */
public interface IMelnevoServerManager {

	/** Returns the URLs of all configured servers. */
	Set<URI> getAllServerUrls();

	/** Returns the credentials of the server with the given URL, if it is configured. */
	Optional<MelnevoServerCredentials> getCredentials(URI serverUrl);

	/** Returns whether the server is configured and enabled. */
	boolean isServerEnabled(URI serverUrl);

	/** Enables or disables the server, and returns whether it was enabled before. */
	boolean enableServer(URI serverUrl, boolean enabled);

	/** Adds the server or replaces its credentials, and returns whether they were stored. */
	boolean storeCredentials(MelnevoServerCredentials serverCredentials);

	/** Removes the server, and returns whether that was stored. */
	boolean removeCredentials(URI serverUrl);
}
