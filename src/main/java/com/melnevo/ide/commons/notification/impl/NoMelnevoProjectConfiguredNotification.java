/*
 * Immutable holder of the local reference whose configuration lacks a project, passed unchanged to
 * its report method.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

/** No Melnevo project is set for a project. */
public class NoMelnevoProjectConfiguredNotification implements INotification {

	private final ResourceReference resource;

	public NoMelnevoProjectConfiguredNotification(ResourceReference resource) {
		this.resource = resource;
	}

	public ResourceReference getResource() {
		return resource;
	}
}
