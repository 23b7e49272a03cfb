/*
 * Factories for the actions of notification links. Each returns a Consumer that does its work only
 * when the link is selected, so resources are resolved at that moment rather than when the
 * notification is built. The project and editor handlers do nothing when the resource is no longer
 * in the workspace. Browser links go through the registered EclipseWebBrowserService, which
 * reports any URL that fails to open.
 */
package com.melnevo.ide.eclipse.notification.services;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.eclipse.browser.services.EclipseWebBrowserService;
import com.melnevo.ide.eclipse.model.ResourceReferences;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;

/** Handlers for the links of notifications. */
public class SelectionHandlers {

	private static final Logger LOGGER = LogManager.getLogger();

	/** Opens the preference page. */
	public static Consumer<SelectionEvent> openingPreferences(String pageId) {
		// With a null shell the dialog has no parent window; giving pageId as the only displayed
		// id shows just that page.
		return event -> PreferencesUtil.createPreferenceDialogOn(null, pageId, new String[] { pageId }, null).open();
	}

	/** Opens the property page of the resource's project. */
	public static Consumer<SelectionEvent> openingProjectProperties(ResourceReference resource, String pageId) {
		// The dialog opens on the resource's project, so even a file reference opens its project's
		// page.
		return event -> ResourceReferences.toIResource(resource).ifPresent(ideResource -> PreferencesUtil
				.createPropertyDialogOn(null, ideResource.getProject(), pageId, new String[] { pageId }, null).open());
	}

	/** Opens the file in the text editor. */
	public static Consumer<SelectionEvent> openingEditor(ResourceReference file) {
		return event -> ResourceReferences.toIResource(file).ifPresent(ideResource -> {
			try {
				// Opens in the active page of the first workbench window. The cast needs the
				// reference to point to a file, and failures to open are only logged.
				IDE.openEditor(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage(), (IFile) ideResource,
						"org.eclipse.ui.DefaultTextEditor");
			} catch (PartInitException ex) {
				LOGGER.catching(ex);
			}
		});
	}

	/** Opens the URL in the external browser. */
	public static Consumer<SelectionEvent> openingBrowser(String url) {
		// A malformed url makes URI.create throw IllegalArgumentException when the link is
		// selected, not when the handler is built.
		return event -> EclipseServiceRegistry.getInstance().getService(EclipseWebBrowserService.class)
				.openUris(List.of(URI.create(url)));
	}
}
