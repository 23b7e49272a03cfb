/*
 * Immutable holder of the mapping root, the local reference whose configuration lacks a server,
 * for its report method to name.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

/** No Melnevo server is set for the project at a mapping root. */
public class NoMelnevoServerConfiguredNotification implements INotification {

	private final ResourceReference mappingRoot;

	public NoMelnevoServerConfiguredNotification(ResourceReference mappingRoot) {
		this.mappingRoot = mappingRoot;
	}

	public ResourceReference getMappingRoot() {
		return mappingRoot;
	}
}
