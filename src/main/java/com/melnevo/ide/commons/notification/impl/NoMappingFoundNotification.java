/*
 * Immutable holder of the local reference that had no server counterpart, kept so the report can
 * name that file or directory.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

/** A local resource could not be mapped to a resource on the Melnevo server. */
public class NoMappingFoundNotification implements INotification {

	private final ResourceReference resource;

	public NoMappingFoundNotification(ResourceReference resource) {
		this.resource = resource;
	}

	public ResourceReference getResource() {
		return resource;
	}
}
