package com.melnevo.ide.prefs;

import static com.melnevo.ide.TestUtils.find;
import static com.melnevo.ide.TestUtils.onUi;
import static com.melnevo.ide.TestUtils.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.TestUtils;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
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

	private final IMelnevoServerManager serverManager = EclipseServiceRegistry.getInstance()
			.getService(IMelnevoServerManager.class);

	@Test
	void dialogChecksFieldsAndValidatesTheConnection() throws Exception {
		int port = TestUtils.freePort();
		Process server = TestUtils.startServer(Map.of(), port, "alice:secret", "p");
		ServerDetailsDialog dialog = onUi(() -> {
			ServerDetailsDialog added = ServerDetailsDialog.newAddDialog(null, List.of(URI.create("http://known:1/")));
			added.setBlockOnOpen(false);
			added.open();
			return added;
		});
		try {
			List<Text> fields = onUi(() -> find(dialog.getShell(), Text.class));
			for (String[] urlAndError : new String[][] { { "", "Missing URL" }, { "ht tp://x", "Malformed URL" },
					{ "ftp://x", "Not a HTTP(S) URL" }, { "http://known:1", "A server with this URL is already configured." } }) {
				assertEquals(urlAndError[1], onUi(() -> {
					fields.get(0).setText(urlAndError[0]);
					return dialog.getErrorMessage();
				}));
				assertFalse(onUi(() -> button(dialog, "OK").isEnabled() || button(dialog, "Validate").isEnabled()));
			}
			for (String[] keyAndMessage : new String[][] { { "secret", "Successfully connected to server." },
					{ "wrong", "Could not connect to server: " + EMelnevoServerState.UNAUTHORIZED.getDescription() } }) {
				assertEquals(null, onUi(() -> setFields(dialog, fields, "http://localhost:" + port, "alice", keyAndMessage[0])));
				onUi(() -> pressValidate(dialog));
				waitFor(() -> onUi(() -> keyAndMessage[1].equals(dialog.getMessage())));
				assertTrue(onUi(() -> button(dialog, "Validate").isEnabled() && fields.get(0).isEnabled()));
			}
			server.destroy();
			server.waitFor();
			onUi(() -> pressValidate(dialog));
			waitFor(() -> onUi(() -> dialog.getMessage().endsWith(EMelnevoServerState.NOT_REACHABLE.getDescription())));
		} finally {
			server.destroy();
			onUi(dialog::close);
		}
	}

	private static String setFields(ServerDetailsDialog dialog, List<Text> fields, String... values) {
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		return dialog.getErrorMessage();
	}

	private static boolean pressValidate(ServerDetailsDialog dialog) {
		button(dialog, "Validate").notifyListeners(SWT.Selection, new Event());
		return true;
	}

	private static Button button(ServerDetailsDialog dialog, String text) {
		return find(dialog.getShell(), Button.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}

	@Test
	void httpsTrustsTheSelfSignedCertificateOnlyWhenAllAreTrusted() throws Exception {
		Path keyStore = Files.createTempDirectory("melnevo").resolve("server.p12");
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keyStore.toString(), "-storepass", "changeit")
				.inheritIO().start().waitFor();
		int port = TestUtils.freePort();
		Process server = TestUtils.startServer(Map.of("MELNEVO_KEYSTORE", keyStore.toString()), port, "alice:secret", "p");
		IMelnevoConnectorService connector = EclipseServiceRegistry.getInstance().getService(IMelnevoConnectorService.class);
		URI url = URI.create("https://localhost:" + port);
		try {
			assertEquals(EMelnevoServerState.NOT_REACHABLE,
					connector.getServerState(new MelnevoServerCredentials(url, "alice", "secret", false)));
			assertEquals(EMelnevoServerState.REACHABLE,
					connector.getServerState(new MelnevoServerCredentials(url, "alice", "secret", true)));
		} finally {
			server.destroy();
		}
	}

	@Test
	void preferencePageListsStoresEnablesAndRemovesServers() throws Exception {
		URI url = URI.create("http://page.test:1");
		assertTrue(serverManager.storeCredentials(new MelnevoServerCredentials(url, "bob", "key", false)));
		assertTrue(serverManager.getAllServerUrls().contains(URI.create("http://page.test:1/")));
		assertEquals("key", serverManager.getCredentials(url).get().getAccessKey());
		PreferenceDialog preferences = onUi(() -> {
			PreferenceDialog opened = PreferencesUtil.createPreferenceDialogOn(null,
					"com.melnevo.ide.IndexServerPreferencePage", null, null);
			opened.setBlockOnOpen(false);
			opened.open();
			return opened;
		});
		try {
			TableItem item = onUi(() -> Stream.of(find(preferences.getShell(), Table.class).get(0).getItems())
					.filter(listed -> listed.getText().equals("http://page.test:1/")).findFirst().get());
			assertTrue(onUi(item::getChecked));
			onUi(() -> {
				item.setChecked(false);
				Event event = new Event();
				event.item = item;
				event.detail = SWT.CHECK;
				item.getParent().notifyListeners(SWT.Selection, event);
				return null;
			});
			assertFalse(serverManager.isServerEnabled(url));
			assertTrue(serverManager.enableServer(url, true) == false && serverManager.isServerEnabled(url));
		} finally {
			onUi(preferences::close);
			assertTrue(serverManager.removeCredentials(url));
		}
		assertFalse(serverManager.getCredentials(url).isPresent());
	}
}
