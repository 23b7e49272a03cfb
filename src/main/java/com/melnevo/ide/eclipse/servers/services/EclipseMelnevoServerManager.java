package com.melnevo.ide.eclipse.servers.services;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.net.UrlEscapers;
import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.util.net.UriUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.ide.commons.ui.logging.LoggingUtils;
import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * {@link IMelnevoServerManager} backed by the Eclipse secure preferences
 * store. Servers are keyed by their escaped server URL.
 */
public class EclipseMelnevoServerManager implements IMelnevoServerManager {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Attribute name under which the Melnevo server URL is stored.
	 */
	private static final String URL = "url";

	/**
	 * Attribute name under which the Melnevo username is stored.
	 */
	private static final String USERNAME = "username";

	/**
	 * Attribute name under which the Melnevo password is stored.
	 */
	@VisibleForTesting
	/* package */ static final String PASSWORD = "password";

	private static final String ENABLED = "enabled";

	/**
	 * Attribute name under which it is stored whether to trust all Melnevo server
	 * certificates.
	 */
	private static final String TRUST_ALL_CERTIFICATES = "trustAllCertificates";

	@VisibleForTesting
	/* package */ static final String SERVERS_PREFERENCES_KEY = "melnevoServers";

	/**
	 * The node the servers were stored under in the legacy format, in which entries
	 * were keyed by a server <em>name</em> instead of the server <em>URL</em>.
	 */
	@VisibleForTesting
	/* package */ static final String LEGACY_SERVERS_PREFERENCES_KEY = "melnevoServerCredentials";

	/**
	 * The underlying preferences store. Injectable so tests can use their own store.
	 */
	private final ISecurePreferences preferences;

	public EclipseMelnevoServerManager() {
		// All servers live below this node of the default secure preferences store.
		this(SecurePreferencesFactory.getDefault().node("com.melnevo.ide"));
	}

	@VisibleForTesting
	/* package */ EclipseMelnevoServerManager(ISecurePreferences preferences) {
		this.preferences = preferences;
		// Runs on every construction, but does nothing once the legacy node is gone.
		migrateLegacyEntriesIfNeeded(preferences);
	}

	@Override
	public ImmutableSet<URI> getAllServerUrls() {
		LOGGER.traceEntry();
		ImmutableSet<URI> allServerUrls = doRetrieveServers(preferences).stream()
				.map(MelnevoServerCredentials::getServerUrl).collect(ImmutableSet.toImmutableSet());
		return LOGGER.traceExit(allServerUrls);
	}

	@Override
	public Optional<MelnevoServerCredentials> getCredentials(URI serverUrl) {
		LOGGER.traceEntry(null, serverUrl);
		Optional<MelnevoServerCredentials> serverCredentials = findCredentials(doRetrieveServers(preferences),
				serverUrl);
		return LOGGER.traceExit(serverCredentials);
	}

	@Override
	public boolean isServerEnabled(URI serverUrl) {
		LOGGER.traceEntry(null, serverUrl);
		boolean isServerEnabled = findNodeForUrl(serverUrl).map(node -> {
			try {
				// A server with no stored flag counts as enabled. A storage error or an unknown
				// URL yields false.
				return node.getBoolean(ENABLED, true);
			} catch (StorageException ex) {
				LOGGER.catching(ex);
			}
			return false;
		}).orElse(false);
		return LOGGER.traceExit(isServerEnabled);
	}

	@Override
	public boolean enableServer(URI serverUrl, boolean enabled) {
		LOGGER.traceEntry(null, serverUrl, enabled);
		Optional<ISecurePreferences> nodeOpt = findNodeForUrl(serverUrl);
		if (nodeOpt.isEmpty()) {
			return LOGGER.traceExit(false);
		}

		var node = nodeOpt.get();
		// Returns the previous flag, not whether storing succeeded. If reading fails, the default
		// true is returned, and an unknown URL yields false.
		boolean previous = true;
		try {
			previous = node.getBoolean(ENABLED, true);
			node.putBoolean(ENABLED, enabled, false);
			preferences.flush();
		} catch (StorageException | IOException e) {
			LOGGER.catching(e);
		}

		return LOGGER.traceExit(previous);
	}

	@Override
	public boolean storeCredentials(MelnevoServerCredentials serverCredentials) {
		LOGGER.traceEntry(null, serverCredentials);
		// The canonical URL is used both for the lookup and for the node key, so the same server
		// always ends up in the same node.
		MelnevoServerCredentials canonicalCredentials = serverCredentials.withCanonicalUrl();

		boolean persisted = true;
		try {
			Optional<ISecurePreferences> existingNode = findNodeForUrl(canonicalCredentials.getServerUrl());
			boolean enabled = true;
			if (existingNode.isPresent()) {
				// Re-storing an existing server keeps its enabled flag, and new servers start
				// enabled.
				enabled = existingNode.get().getBoolean(ENABLED, true);
			}
			writeServerNode(preferences, canonicalCredentials, enabled);
			preferences.flush();
		} catch (StorageException | IOException ex) {
			LOGGER.catching(ex);
			persisted = false;
		}
		return LOGGER.traceExit(persisted);
	}

	@Override
	public boolean removeCredentials(URI serverUrl) {
		LOGGER.traceEntry(null, serverUrl);
		Optional<ISecurePreferences> serverNode = findNodeForUrl(serverUrl);

		if (serverNode.isEmpty()) {
			// Removing a server that is not stored counts as success.
			return LOGGER.traceExit(true);
		}

		boolean persisted = true;
		try {
			serverNode.get().removeNode();
			preferences.flush();
		} catch (IOException ex) {
			LOGGER.catching(ex);
			persisted = false;
		}
		return LOGGER.traceExit(persisted);
	}

	private static Optional<MelnevoServerCredentials> findCredentials(
			List<MelnevoServerCredentials> servers, URI serverUrl) {
		return servers.stream()
				.filter(server -> UriUtils.equalsIgnoringTrailingSlash(server.getServerUrl(), serverUrl)).findFirst();
	}

	/**
	 * Finds the secure-preferences node whose stored server URL equals the given
	 * one (ignoring a trailing slash).
	 */
	private Optional<ISecurePreferences> findNodeForUrl(URI serverUrl) {
		// All nodes are scanned instead of looking up the encoded key, so that a URL matches its
		// stored form with or without a trailing slash.
		ISecurePreferences serversNode = preferences.node(SERVERS_PREFERENCES_KEY);
		for (String nodeKey : serversNode.childrenNames()) {
			ISecurePreferences serverNode = serversNode.node(nodeKey);
			try {
				String storedUrl = serverNode.get(URL, "");
				// Entries without a stored URL never match.
				if (!storedUrl.isEmpty()
						&& UriUtils.equalsIgnoringTrailingSlash(URI.create(storedUrl), serverUrl)) {
					return Optional.of(serverNode);
				}
			} catch (StorageException ex) {
				LOGGER.catching(ex);
			}
		}
		return Optional.empty();
	}

	/**
	 * Reads all stored servers from the given secure-preferences store. A failure on
	 * a single server only skips that server.
	 */
	@VisibleForTesting
	/* package */ static List<MelnevoServerCredentials> doRetrieveServers(ISecurePreferences preferences) {
		List<MelnevoServerCredentials> servers = new ArrayList<>();
		ISecurePreferences serversNode = preferences.node(SERVERS_PREFERENCES_KEY);
		for (String nodeKey : serversNode.childrenNames()) {
			ISecurePreferences serverNode = serversNode.node(nodeKey);
			try {
				String url = serverNode.get(URL, "");
				String username = serverNode.get(USERNAME, "");
				String password = serverNode.get(PASSWORD, "");
				// Servers without a stored flag do not trust all certificates. An entry that fails
				// to read is skipped, and the others are still returned.
				boolean trustAllCertificates = serverNode.getBoolean(TRUST_ALL_CERTIFICATES, false);
				servers.add(new MelnevoServerCredentials(URI.create(url), username, password,
						trustAllCertificates));
			} catch (StorageException ex) {
				LOGGER.catching(ex);
			}
		}
		LOGGER.debug("Retrieved servers: {}", servers);
		return servers;
	}

	/**
	 * Converts entries stored under the legacy {@link #LEGACY_SERVERS_PREFERENCES_KEY
	 * name-keyed} format to the {@link #SERVERS_PREFERENCES_KEY url-keyed} format
	 * and removes the handled entries and the emptied legacy node.
	 * <p>
	 * Only the first entry per parsed URL is migrated; entries whose URL cannot be
	 * parsed are dropped with a user-facing notice.
	 * </p>
	 */
	@VisibleForTesting
	/* package */ static void migrateLegacyEntriesIfNeeded(ISecurePreferences preferences) {
		boolean legacyExists;
		try {
			legacyExists = preferences.nodeExists(LEGACY_SERVERS_PREFERENCES_KEY);
		} catch (IllegalArgumentException ex) {
			LOGGER.catching(ex);
			return;
		}

		if (!legacyExists) {
			return;
		}

		LOGGER.debug("Migrating Melnevo server preferences from legacy (name-keyed) to URL-keyed format.");

		ISecurePreferences legacyNode = preferences.node(LEGACY_SERVERS_PREFERENCES_KEY);
		// Collects normalized URLs so that several legacy names pointing at one server yield a
		// single entry.
		Set<URI> migratedUrls = new HashSet<>();
		for (String escapedServerName : legacyNode.childrenNames()) {
			if (migrateLegacyEntry(preferences, legacyNode, escapedServerName, migratedUrls)) {
				legacyNode.node(escapedServerName).removeNode();
			}
		}

		// Dropped entries have produced a notice. Failed ones stay, to be migrated again.
		if (legacyNode.childrenNames().length == 0) {
			legacyNode.removeNode();
		}
		try {
			preferences.flush();
		} catch (IOException e) {
			LOGGER.catching(e);
		}
	}

	private static boolean migrateLegacyEntry(ISecurePreferences preferences, ISecurePreferences legacyNode,
			String escapedServerName, Set<URI> migratedUrls) {
		String legacyName = unescapeLegacyServerNameNode(escapedServerName);
		ISecurePreferences serverNode = legacyNode.node(escapedServerName);
		try {
			String url = serverNode.get(URL, "");
			Optional<URI> parsedUrl = parseLegacyUrl(url, legacyName);
			if (parsedUrl.isEmpty()) {
				return true;
			}
			// Normalizing to a trailing slash makes a URL with and without that slash count as the
			// same server during deduplication.
			URI serverUrl = UriUtils.ensurePathHasTrailingSlash(parsedUrl.get());

			// Identify the legacy entries by the real server url and not by the legacy name
			if (!migratedUrls.add(serverUrl)) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(),
						"Multiple Melnevo server entries found for URL '" + url
								+ "' during migration (including legacy name '" + legacyName
								+ "'). Keeping the first.");
				return true;
			}

			String username = serverNode.get(USERNAME, "");
			String password = serverNode.get(PASSWORD, "");
			boolean enabled = serverNode.getBoolean(ENABLED, true);
			boolean trustAllCertificates = serverNode.getBoolean(TRUST_ALL_CERTIFICATES, false);
			writeServerNode(preferences,
					new MelnevoServerCredentials(serverUrl, username, password, trustAllCertificates), enabled);
		} catch (StorageException ex) {
			LOGGER.catching(ex);
			return false;
		}
		return true;
	}

	/**
	 * Writes the given credentials as a {@link #SERVERS_PREFERENCES_KEY url-keyed}
	 * node, addressed by the server URL, and sets its enabled flag. The
	 * enabled flag is passed explicitly so a migrated entry can carry over the legacy node's value while
	 * {@link #storeCredentials} preserves that of an already existing entry.
	 */
	@VisibleForTesting
	/* package */ static void writeServerNode(ISecurePreferences preferences, MelnevoServerCredentials credentials,
			boolean enabled) throws StorageException {
		ISecurePreferences serversNode = preferences.node(SERVERS_PREFERENCES_KEY);
		// Slashes are encoded because '/' separates node paths in secure preferences, and the
		// URL's slashes would otherwise create nested nodes.
		String nodeKey = EncodingUtils.encodeSlashes(credentials.getServerUrl().toString());
		// Checked before node(), because node() creates the node when it is missing.
		boolean isNewNode = !serversNode.nodeExists(nodeKey);
		ISecurePreferences serverNode = serversNode.node(nodeKey);
		try {
			// First add the password, since it may fail
			serverNode.put(PASSWORD, credentials.getAccessKey(), true);
		} catch (StorageException e) {
			// Only a node created by this call is removed, so a failed update never deletes an
			// existing server.
			if (isNewNode) {
				// Don't store anything if the password could not be stored
				serverNode.removeNode();
			}
			throw e;
		}
		serverNode.put(URL, credentials.getServerUrl().toString(), false);
		serverNode.putBoolean(ENABLED, enabled, false);
		serverNode.putBoolean(TRUST_ALL_CERTIFICATES, credentials.isTrustAllCertificates(), false);
		serverNode.put(USERNAME, credentials.getUsername(), false);
	}

	private static Optional<URI> parseLegacyUrl(String url, String legacyName) {
		if (!url.isEmpty()) {
			try {
				// URI.create throws IllegalArgumentException for malformed input.
				return Optional.of(URI.create(url));
			} catch (IllegalArgumentException ignored) {
				// Falls through to the invalid-URL notice below.
			}
		}
		LoggingUtils.error(MelnevoIDEActivator.getDefault(),
				"Melnevo server entry '" + legacyName + "' has an invalid or missing URL ('" + url
						+ "') and was dropped during migration. Please re-create the server in the Server preferences if needed.");
		return Optional.empty();
	}

	/**
	 * Decodes a URL-encoded legacy server name node, recovering the original server
	 * name so it can be shown in migration notices. A {@code +} is decoded to a
	 * space.
	 */
	@VisibleForTesting
	/* package */ static String unescapeLegacyServerNameNode(String escapedServerName) {
		try {
			// UTF-8 is always supported, so the AssertionError cannot be reached.
			return URLDecoder.decode(escapedServerName, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Encodes a (legacy) server name as a URL form parameter, so tests can create
	 * legacy-format nodes.
	 */
	@VisibleForTesting
	/* package */ static String escapeLegacyServerNameNode(String serverName) {
		// Form-parameter escaping writes a space as '+', which unescapeLegacyServerNameNode turns
		// back into a space.
		return UrlEscapers.urlFormParameterEscaper().escape(serverName);
	}
}
