/*
 * Maps a local resource reference to a remote one. It finds the workspace resource, reads the
 * server and the project from its project's preferences node, and builds a RemoteResourceReference
 * with the project-relative path. When the resource is not in the workspace, or either property is
 * missing or empty, the delegate decides instead, so this service is layered over another mapping.
 */
package com.melnevo.ide.eclipse.mappings.services;

import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.eclipse.model.ResourceReferences;

import java.io.IOException;
import java.net.URI;
import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Maps a file through its project's properties, which the project's Melnevo property page sets, with the
 * project-relative path. Files of projects without such properties are handed to the delegate.
 */
public class EclipseResourceMappingService implements IResourceMappingService {

	/** The project preferences node that holds the mapping. */
	public static final String PREFERENCES_NODE = "com.melnevo.ide";

	/** The key of the server URL in {@link #PREFERENCES_NODE}. */
	public static final String SERVER = "server";

	/** The key of the Melnevo project in {@link #PREFERENCES_NODE}. */
	public static final String PROJECT = "project";

	private final IResourceMappingService delegate;

	public EclipseResourceMappingService(IResourceMappingService delegate) {
		this.delegate = delegate;
	}

	@Override
	public Optional<RemoteResourceReference> map(ResourceReference resource) throws IOException {
		Optional<IResource> ideResource = ResourceReferences.toIResource(resource);
		if (ideResource.isPresent()) {
			// The properties belong to the project, so every file of one project maps to the same
			// server and Melnevo project.
			IEclipsePreferences properties = new ProjectScope(ideResource.get().getProject()).getNode(PREFERENCES_NODE);
			// The empty default treats missing and empty entries alike; both keys must be
			// non-empty for this mapping to apply.
			String server = properties.get(SERVER, "");
			String project = properties.get(PROJECT, "");
			if (!server.isEmpty() && !project.isEmpty()) {
				return Optional.of(new RemoteResourceReference(URI.create(server), project,
						ideResource.get().getProjectRelativePath().toString()));
			}
		}
		return delegate.map(resource);
	}
}
