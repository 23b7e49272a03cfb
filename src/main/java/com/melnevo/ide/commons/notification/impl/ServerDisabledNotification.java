/*
 * Immutable holder of the disabled server's URL; FetchFindingsTask raises it instead of contacting
 * that server.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;

/** The Melnevo server that a resource maps to is disabled. */
public class ServerDisabledNotification implements INotification {

	private final URI server;

	public ServerDisabledNotification(URI server) {
		this.server = server;
	}

	public URI getServer() {
		return server;
	}
}
