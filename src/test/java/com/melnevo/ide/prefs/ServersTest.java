/*
 * Drives the server dialog and the preference page against the live workbench. The add dialog must
 * reject bad or already known URLs with OK and Validate disabled. Against a local HTTPS server
 * with a self-signed key generated by keytool, validation fails until all certificates are
 * trusted, then succeeds, then reports UNAUTHORIZED for a wrong key. On the preference page,
 * clearing a server's check box must disable that server in the shared server manager.
 */
package com.melnevo.ide.prefs;

import static com.melnevo.ide.TestUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.commons.servers.*;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;

import java.net.URI;
import java.nio.file.*;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

class ServersTest {

	@Test
	void dialogChecksFieldsAndValidatesTheConnectionOverHttps() throws Exception {
		Path keyStore = Files.createTempDirectory("melnevo").resolve("server.p12");
		// waitFor makes sure the keystore file exists before the server is started with it.
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg",
				"RSA", "-dname", "CN=localhost", "-keystore", keyStore.toString(), "-storepass", "changeit").start().waitFor();
		int port = freePort();
		Process server = startServer(Map.of("MELNEVO_KEYSTORE", keyStore.toString()), port, "alice:secret", "p");
		// The known URL has a trailing slash and the URL entered below doesn't, yet the test
		// expects the duplicate error, so the comparison ignores that slash.
		ServerDetailsDialog dialog = ServerDetailsDialog.newAddDialog(null, List.of(URI.create("http://known:1/")));
		// Without this, open would block the UI thread until the dialog closes.
		dialog.setBlockOnOpen(false);
		onUi(dialog::open);
		List<Text> fields = onUi(() -> find(dialog.getShell(), Text.class));
		for (String[] urlAndError : new String[][] { { "", "Missing URL" }, { "ht tp://x", "Malformed URL" },
				{ "ftp://x", "Not a HTTP(S) URL" }, { "http://known:1", "A server with this URL is already configured." } }) {
			assertEquals(urlAndError[1], onUi(() -> enter(dialog, fields, urlAndError[0], "key")));
			assertFalse(onUi(() -> button(dialog, "OK").isEnabled() || button(dialog, "Validate").isEnabled()));
		}
		String url = "https://localhost:" + port;
		// The stand-in's certificate is self-signed, so it is refused until all certificates are trusted.
		validate(dialog, fields, url, "secret", "Could not connect to server: " + EMelnevoServerState.NOT_REACHABLE.getDescription());
		// This sends no event, so the success expected next shows that the dialog reads the check
		// box when it validates.
		Display.getDefault().syncExec(() -> button(dialog, "Trust all certificates").setSelection(true));
		validate(dialog, fields, url, "secret", "Successfully connected to server.");
		validate(dialog, fields, url, "wrong", "Could not connect to server: " + EMelnevoServerState.UNAUTHORIZED.getDescription());
		server.destroy();
		Display.getDefault().syncExec(dialog::close);
	}

	/** Presses Validate, and waits for the message and for the form to be usable again. */
	private static void validate(ServerDetailsDialog dialog, List<Text> fields, String url, String key, String message)
			throws InterruptedException {
		assertNull(onUi(() -> enter(dialog, fields, url, key)));
		Display.getDefault().syncExec(() -> button(dialog, "Validate").notifyListeners(SWT.Selection, new Event()));
		// Waiting until the URL field is enabled again as well keeps the next entry from racing a
		// validation that is still running.
		waitFor(() -> onUi(() -> message.equals(dialog.getMessage()) && fields.get(0).isEnabled()));
	}

	/**
	 * Text.setText sends Modify events, so the dialog checks its fields at once and the returned
	 * error message already reflects this input.
	 */
	private static String enter(ServerDetailsDialog dialog, List<Text> fields, String url, String key) {
		fields.get(0).setText(url);
		fields.get(1).setText("alice");
		fields.get(2).setText(key);
		return dialog.getErrorMessage();
	}

	private static Button button(ServerDetailsDialog dialog, String text) {
		// get throws NoSuchElementException when no button has this label.
		return find(dialog.getShell(), Button.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}

	@Test
	void preferencePageListsStoresEnablesAndRemovesServers() throws Exception {
		IMelnevoServerManager serverManager = EclipseServiceRegistry.getInstance().getService(IMelnevoServerManager.class);
		URI url = URI.create("http://page.test:1");
		// The manager is shared with other tests, so this server is removed again at the end.
		assertTrue(serverManager.storeCredentials(new MelnevoServerCredentials(url, "bob", "key", false)));
		assertEquals("key", serverManager.getCredentials(url).get().getAccessKey());
		PreferenceDialog preferences = onUi(() -> PreferencesUtil.createPreferenceDialogOn(null,
				"com.melnevo.ide.IndexServerPreferencePage", null, null));
		preferences.setBlockOnOpen(false);
		onUi(preferences::open);
		Display.getDefault().syncExec(() -> {
			// The server was stored without a trailing slash but is listed with one.
			TableItem item = Stream.of(find(preferences.getShell(), Table.class).get(0).getItems())
					.filter(listed -> listed.getText().equals("http://page.test:1/")).findFirst().get();
			assertTrue(item.getChecked());
			item.setChecked(false);
			Event event = new Event();
			event.item = item;
			event.detail = SWT.CHECK;
			// setChecked sends no event, so the test sends the Selection with item and CHECK
			// detail that a click on the box would produce.
			item.getParent().notifyListeners(SWT.Selection, event);
			preferences.close();
		});
		// The dialog was closed without OK, so the page must apply the unchecked box at once.
		assertFalse(serverManager.isServerEnabled(url));
		assertFalse(serverManager.enableServer(url, true));
		assertTrue(serverManager.isServerEnabled(url));
		assertTrue(serverManager.removeCredentials(url));
		assertFalse(serverManager.getCredentials(url).isPresent());
	}
}
