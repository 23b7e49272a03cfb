/*
 * Immutable holder of the local reference whose file type is not supported, passed unchanged to
 * its report method.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

/** A resource has a file type that is not supported. */
public class UnsupportedTypeNotification implements INotification {

	private final ResourceReference resource;

	public UnsupportedTypeNotification(ResourceReference resource) {
		this.resource = resource;
	}

	public ResourceReference getResource() {
		return resource;
	}
}
