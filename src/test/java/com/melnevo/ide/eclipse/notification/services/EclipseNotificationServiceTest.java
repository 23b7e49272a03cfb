/*
 * Exercises the notification service against a private in-memory preference store and the live
 * workbench. A DIRECT report opens a dialog until its toggle is stored, and after that it shows a
 * linked popup. An INDIRECT report shows a popup once and is only logged after that. The link
 * handlers must open the preference page, the project property page and an editor, and every
 * widget is reached on the UI thread.
 */
package com.melnevo.ide.eclipse.notification.services;

import static com.melnevo.ide.TestUtils.*;
import static com.melnevo.ide.commons.notification.ENotificationCause.*;
import static com.melnevo.ide.commons.notification.ENotificationSeverity.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.impl.*;
import com.melnevo.ide.eclipse.util.notifications.*;
import com.melnevo.ide.prefs.IndexServerPreferencePage;
import com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

class EclipseNotificationServiceTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty store,
	 * and a toggle ticked in one test never hides a dialog in another.
	 */
	private final PreferenceStore store = new PreferenceStore();

	private final EclipseNotificationService service = new EclipseNotificationService(store);

	@Test
	void directReportsOpenDialogsUntilDontShowAgainIsTicked() throws Exception {
		ServerDisabledNotification disabled = new ServerDisabledNotification(URI.create("http://off.test/"));
		service.reportNotification(DIRECT, ERROR, disabled);
		Shell dialog = waitForShell("Server is Disabled");
		// The test expects the same shell to be found by its message text as by its title, with
		// the URI's trailing slash kept as given.
		assertSame(dialog, waitForShell("Melnevo server http://off.test/ is disabled."));
		assertEquals("Configure Melnevo servers on the <a>'Melnevo'</a> preference page.",
				onUi(() -> find(dialog, Link.class).get(0).getText()));
		// Ticks the toggle, then presses OK, the last button.
		Display.getDefault().syncExec(() -> find(dialog, Button.class).forEach(button -> {
			button.setSelection(true);
			// In SWT, setSelection sends no Selection event, so the listeners are notified by hand
			// to make the toggle and OK react as they would to a click.
			button.notifyListeners(SWT.Selection, new Event());
		}));
		assertEquals(MessageDialogWithToggle.ALWAYS,
				store.getString("com.melnevo.ide.eclipse.preferences.dontShowDialogForServerDisabledNotificationAgain"));
		service.reportNotification(DIRECT, ERROR, disabled);
		// A shell's data holds its JFace window, so this checks that once ALWAYS is stored, the
		// same report yields a MessagePopupWithLink instead of a dialog.
		assertInstanceOf(MessagePopupWithLink.class, onUi(waitForShell("Server is Disabled")::getData));
	}

	@Test
	void indirectReportsShowAPopupOnceAndThenOnlyLog() throws Exception {
		List<String> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getSeverity() + " " + status.getMessage());
		ILog log = Platform.getLog(FrameworkUtil.getBundle(EclipseNotificationService.class));
		log.addLogListener(listener);
		SapMelnevoSyncTimeoutNotification timeout = new SapMelnevoSyncTimeoutNotification("SYS");
		service.reportNotification(INDIRECT, WARNING, timeout);
		assertInstanceOf(MessagePopup.class, onUi(waitForShell("Timeout")::getData));
		service.reportNotification(INDIRECT, WARNING, timeout);
		log.removeLogListener(listener);
		// Exactly one WARNING entry, built from the title and the message, means the first report
		// only showed the popup and the second one only logged.
		assertEquals(List.of(IStatus.WARNING + " Timeout: Timeout while updating the SAP system: SYS"), logged);
	}

	@Test
	void linksOpenThePagesAndTheEditor() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("links");
		project.create(null);
		project.open(null);
		IFile toml = project.getFile(".melnevo.toml");
		toml.create(new ByteArrayInputStream(new byte[0]), true, null);
		openPage(SelectionHandlers.openingPreferences("com.melnevo.ide.IndexServerPreferencePage"), "Preferences",
				IndexServerPreferencePage.class);
		openPage(SelectionHandlers.openingProjectProperties(ResourceReference.forDirectory(project.getLocationURI()),
				"com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage"), "Properties for links",
				MelnevoResourceMappingPropertyPage.class);
		assertEquals(".melnevo.toml", onUi(() -> {
			// The handler runs on the UI thread with a null event, and the editor it opens must
			// become active, titled with the file's name.
			SelectionHandlers.openingEditor(ResourceReference.forFile(toml.getLocationURI())).accept(null);
			return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getActiveEditor().getTitle();
		}));
	}

	private static void openPage(java.util.function.Consumer<org.eclipse.swt.events.SelectionEvent> link, String title,
			Class<?> pageType) throws Exception {
		// asyncExec lets this thread go on to waitForShell instead of waiting for the handler,
		// which may not return while the dialog is open.
		Display.getDefault().asyncExec(() -> link.accept(null));
		Shell dialog = waitForShell(title);
		assertInstanceOf(pageType, onUi(() -> ((PreferenceDialog) dialog.getData()).getSelectedPage()));
		Display.getDefault().syncExec(dialog::close);
	}
}
