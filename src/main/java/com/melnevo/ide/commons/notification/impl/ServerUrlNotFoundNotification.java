/*
 * Immutable data for an unknown server URL: the URL from the configuration, plus the first
 * configured URL on the same host when FetchFindingsTask found one. An empty Optional means no
 * suggestion.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Optional;

/** The server that a resource maps to is not configured; a configured one may be suggested instead. */
public class ServerUrlNotFoundNotification implements INotification {

	private final URI serverUrl;

	private final Optional<URI> alternativeServerUrl;

	public ServerUrlNotFoundNotification(URI serverUrl, Optional<URI> alternativeServerUrl) {
		this.serverUrl = serverUrl;
		this.alternativeServerUrl = alternativeServerUrl;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public Optional<URI> getAlternativeServerUrl() {
		return alternativeServerUrl;
	}
}
