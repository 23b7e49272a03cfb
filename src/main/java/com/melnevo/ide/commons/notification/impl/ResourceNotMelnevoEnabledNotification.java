/*
 * Immutable holder of the local reference that has no mapping; FetchFindingsTask raises it when
 * the mapping service returns empty.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

/** A resource is not mapped to a Melnevo server. */
public class ResourceNotMelnevoEnabledNotification implements INotification {

	private final ResourceReference resource;

	public ResourceNotMelnevoEnabledNotification(ResourceReference resource) {
		this.resource = resource;
	}

	public ResourceReference getResource() {
		return resource;
	}
}
