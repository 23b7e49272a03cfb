/*
 * A resource change listener that looks up FetchFindingsTaskCache in the registry on each event
 * and removes every cached entry under the location URI of the event's resource.
 */
package com.melnevo.ide.eclipse.findings;

import com.melnevo.ide.commons.findings.services.impl.FetchFindingsTaskCache;
import com.melnevo.ide.commons.plugin.IServiceRegistry;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

/** Drops the cached findings of a project that is about to be deleted. */
public class FileDeleteListener implements IResourceChangeListener {

	private final IServiceRegistry serviceRegistry;

	public FileDeleteListener(IServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	/**
	 * Needs events that carry a resource, such as the PRE_DELETE events described below; for event
	 * types without one, getResource returns null.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// A PRE_DELETE event carries the project, and no delta.
		serviceRegistry.getService(FetchFindingsTaskCache.class).removeAllUnder(event.getResource().getLocationURI());
	}
}
