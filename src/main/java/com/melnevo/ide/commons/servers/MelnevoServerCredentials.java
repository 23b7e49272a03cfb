/*
 * An immutable value that holds a server URL, a username, an access key and the trust-all flag.
 * withCanonicalUrl makes a copy through UriUtils, so that request paths resolve beneath the
 * server's path instead of replacing its last segment.
 */
package com.melnevo.ide.commons.servers;

import com.melnevo.ide.commons.util.net.UriUtils;

import java.net.URI;

/** The URL of a Melnevo server, the credentials for it, and whether all of its certificates are trusted. */
public class MelnevoServerCredentials {

	private final URI serverUrl;

	private final String username;

	private final String accessKey;

	private final boolean trustAllCertificates;

	public MelnevoServerCredentials(URI serverUrl, String username, String accessKey,
			boolean trustAllCertificates) {
		this.serverUrl = serverUrl;
		this.username = username;
		this.accessKey = accessKey;
		this.trustAllCertificates = trustAllCertificates;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getUsername() {
		return username;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public boolean isTrustAllCertificates() {
		return trustAllCertificates;
	}

	/** Returns the same credentials, with a trailing slash on the URL's path. */
	public MelnevoServerCredentials withCanonicalUrl() {
		return new MelnevoServerCredentials(UriUtils.ensurePathHasTrailingSlash(serverUrl), username, accessKey,
				trustAllCertificates);
	}

	@Override
	public String toString() {
		// The access key is left out, because credentials are logged.
		return serverUrl + " (user " + username + ", trust all certificates: " + trustAllCertificates + ")";
	}
}
