/*
 * Immutable holder of the local reference that is outside version control, kept so its report can
 * name that file or directory.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

/** A resource is not under version control. */
public class ResourceNotUnderVersionControlNotification implements INotification {

	private final ResourceReference resource;

	public ResourceNotUnderVersionControlNotification(ResourceReference resource) {
		this.resource = resource;
	}

	public ResourceReference getResource() {
		return resource;
	}
}
