/*
 * Tries each URI in turn in the workbench's external browser and collects the ones that fail
 * instead of stopping. It then sends a single error notification that lists all the failures,
 * through the registry's INotificationService.
 */
package com.melnevo.ide.eclipse.browser.services;

import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.impl.FailedOpenUrisNotification;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Opens URIs in the workbench's external browser. */
public class EclipseWebBrowserService {

	/** Opens the URIs, and reports those that could not be opened to the user. */
	public void openUris(List<URI> uris) {
		List<URI> failedUris = new ArrayList<>();
		for (URI uri : uris) {
			try {
				// A missing protocol handler raises MalformedURLException; both that and
				// PartInitException put the URI on the failed list, and the loop goes on.
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(uri.toURL());
			} catch (PartInitException | MalformedURLException ex) {
				failedUris.add(uri);
			}
		}
		// Nothing is reported when every URI opened, which includes an empty list.
		if (!failedUris.isEmpty()) {
			EclipseServiceRegistry.getInstance().getService(INotificationService.class).reportNotification(
					ENotificationCause.DIRECT, ENotificationSeverity.ERROR, new FailedOpenUrisNotification(failedUris));
		}
	}
}
