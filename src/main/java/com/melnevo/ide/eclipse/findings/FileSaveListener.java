/*
 * Walks each event's resource delta. For every file whose content changed, it submits a
 * FetchFindingsTask through the registry's ITaskExecutor, with a file reference built from the
 * file's location URI. Errors from the visitor are logged and not rethrown.
 */
package com.melnevo.ide.eclipse.findings;

import com.melnevo.ide.commons.client.tasks.FetchFindingsTask;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

/**
 * Fetches the findings of each file whose content changed, as when it is saved. The fetch runs in the background,
 * because the workspace must not be changed inside the callback.
 */
public class FileSaveListener implements IResourceChangeListener {

	private static final Logger LOGGER = LogManager.getLogger();

	private final IServiceRegistry serviceRegistry;

	public FileSaveListener(IServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Needs an event that has a delta; for some event types getDelta returns null.
			event.getDelta().accept(delta -> {
				// Changed markers carry only the MARKERS flag, so the markers of a fetch never start another.
				if (delta.getResource().getType() == IResource.FILE && delta.getKind() == IResourceDelta.CHANGED
						&& (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					// One task per changed file, so several files saved together give several
					// independent tasks.
					serviceRegistry.getService(ITaskExecutor.class).execute(new FetchFindingsTask(serviceRegistry,
							ResourceReference.forFile(delta.getResource().getLocationURI())));
				}
				// Returning true visits the children, so files inside changed folders and projects
				// are reached.
				return true;
			});
		} catch (CoreException ex) {
			LOGGER.catching(ex);
		}
	}
}
