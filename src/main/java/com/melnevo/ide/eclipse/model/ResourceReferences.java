/*
 * Looks up a local reference in the workspace by its location URI, searching for files or
 * containers according to the reference's isFile. A location linked into several projects gives
 * several resources, and only the first is returned.
 */
package com.melnevo.ide.eclipse.model;

import com.melnevo.ide.commons.model.ResourceReference;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/** Converts {@link ResourceReference}s to workspace resources. */
public class ResourceReferences {

	/** Returns the workspace file or container at the reference's location, if there is one. */
	public static Optional<IResource> toIResource(ResourceReference resource) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource[] resources = resource.isFile() ? root.findFilesForLocationURI(resource.toUri())
				: root.findContainersForLocationURI(resource.toUri());
		// Empty when the location lies outside the workspace.
		return Arrays.stream(resources).findFirst();
	}
}
