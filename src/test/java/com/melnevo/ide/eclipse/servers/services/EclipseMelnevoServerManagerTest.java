/*
 * Tests how the server manager, when it is built, moves server entries from a legacy node of
 * Equinox secure storage. A valid entry keeps its access key and enabled flag, an entry with a bad
 * or repeated URL is logged as an error, and the legacy node is then removed. An entry whose
 * encrypted key can't be read is left in place.
 */
package com.melnevo.ide.eclipse.servers.services;

import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.MelnevoIDEActivator;

import java.net.URI;
import java.nio.file.*;
import java.util.*;
import javax.crypto.spec.PBEKeySpec;

import org.eclipse.core.runtime.*;
import org.eclipse.equinox.security.storage.*;
import org.eclipse.equinox.security.storage.provider.IProviderHints;
import org.junit.jupiter.api.Test;

class EclipseMelnevoServerManagerTest {

	@Test
	void legacyEntriesAreMovedAndBadOrDuplicateOnesLogged() throws Exception {
		// A dedicated node of the default storage, removed in the finally block so that a rerun
		// starts without leftovers.
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault().node("melnevo-migration-test");
		ISecurePreferences legacy = preferences.node(EclipseMelnevoServerManager.LEGACY_SERVERS_PREFERENCES_KEY);
		// "My Server" and "Copy" differ only by a trailing slash and must end up as one server, so
		// one of them is logged as a duplicate. Map.of has no fixed order, so the test doesn't
		// check which one is kept. The space in Broken's scheme makes its URL unparsable.
		for (Map.Entry<String, String> nameAndUrl : Map.of("My Server", "http://legacy.test:1", "Copy",
				"http://legacy.test:1/", "Broken", "ht tp://x").entrySet()) {
			ISecurePreferences entry = legacy.node(EclipseMelnevoServerManager.escapeLegacyServerNameNode(nameAndUrl.getKey()));
			entry.put("url", nameAndUrl.getValue(), false);
			entry.put(EclipseMelnevoServerManager.PASSWORD, "key", true);
			// The entry is stored disabled, so the assertion below shows that the enabled flag
			// survives the move.
			entry.putBoolean("enabled", false, false);
		}
		List<String> errors = new ArrayList<>();
		// Entries that are not errors are recorded as empty strings, so the count below covers
		// every log entry while the match can only hit an error.
		ILogListener listener = (status, plugin) -> errors.add(status.getSeverity() == IStatus.ERROR ? status.getMessage() : "");
		MelnevoIDEActivator.getDefault().getLog().addLogListener(listener);
		try {
			EclipseMelnevoServerManager manager = new EclipseMelnevoServerManager(preferences);
			assertEquals(Set.of(URI.create("http://legacy.test:1/")), manager.getAllServerUrls());
			// The lookup leaves out the trailing slash, yet the key is still found under the
			// normalized URL.
			assertEquals("key", manager.getCredentials(URI.create("http://legacy.test:1")).get().getAccessKey());
			assertFalse(manager.isServerEnabled(URI.create("http://legacy.test:1")));
			assertFalse(preferences.nodeExists(EclipseMelnevoServerManager.LEGACY_SERVERS_PREFERENCES_KEY));
			assertEquals(2, errors.size());
			assertTrue(errors.stream().anyMatch(error -> error.contains("'Broken' has an invalid or missing URL")));
		} finally {
			MelnevoIDEActivator.getDefault().getLog().removeLogListener(listener);
			preferences.removeNode();
		}
	}

	@Test
	void legacyEntriesThatCannotBeDecryptedStay() throws Exception {
		var storage = Files.createTempDirectory("melnevo").resolve("storage");
		String locked = EclipseMelnevoServerManager.LEGACY_SERVERS_PREFERENCES_KEY + "/Locked";
		// This store opens with no options, so it uses the default password.
		ISecurePreferences legacy = SecurePreferencesFactory.open(storage.toUri().toURL(), null).node(locked);
		legacy.put("url", "http://locked.test/", false);
		legacy.put(EclipseMelnevoServerManager.PASSWORD, "key", true);
		// Flushing writes the entry to the file before the file is copied.
		legacy.flush();
		// Under another password, the storage cannot decrypt the access key.
		ISecurePreferences preferences = SecurePreferencesFactory.open(Files.copy(storage, storage.resolveSibling("copy"))
				.toUri().toURL(), Map.of(IProviderHints.DEFAULT_PASSWORD, new PBEKeySpec(new char[1])));
		// Building the manager runs the move, and this entry must survive it.
		new EclipseMelnevoServerManager(preferences);
		assertTrue(preferences.nodeExists(locked));
	}
}
