/*
 * Immutable pair of a local directory reference and the server reference it mapped to, kept
 * together so the report can show both sides of the mismatch.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

/** A local directory maps to something on the Melnevo server that is no directory. */
public class UnexpectedResourceTypeNotification implements INotification {

	private final ResourceReference resource;

	/**
	 * Carries the server URL, project and code path of the server side.
	 */
	private final RemoteResourceReference remoteReference;

	public UnexpectedResourceTypeNotification(ResourceReference resource, RemoteResourceReference remoteReference) {
		this.resource = resource;
		this.remoteReference = remoteReference;
	}

	public ResourceReference getResource() {
		return resource;
	}

	public RemoteResourceReference getRemoteReference() {
		return remoteReference;
	}
}
