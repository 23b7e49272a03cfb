/*
 * Builds a KeyStore from the operating system's certificates on every call and passes it to
 * JvmTrustedCertificatesService.isTrustedBy, so the chain is judged by the OS store instead of the
 * JVM's. On Windows and macOS a platform KeyStore type is loaded. On other systems a new store of
 * the default type is filled from a PEM bundle file. Any failure while loading is logged and
 * reported as not trusted.
 */
package com.melnevo.ide.commons.servers.services.impl;

import com.melnevo.ide.commons.servers.services.ITrustedCertificatesService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link ITrustedCertificatesService} that trusts what the operating system's trust store trusts. The store is
 * read on each check, so that certificates the user adds count without a restart.
 */
public class OsTrustedCertificatesService implements ITrustedCertificatesService {

	private static final Logger LOGGER = LogManager.getLogger();

	/** The system's CA bundle on Linux, as update-ca-certificates writes it. */
	private static final Path LINUX_CA_BUNDLE = Path.of("/etc/ssl/certs/ca-certificates.crt");

	@Override
	public boolean isTrusted(X509Certificate[] chain, String authType) {
		try {
			return JvmTrustedCertificatesService.isTrustedBy(loadOsTrustStore(), chain, authType);
		} catch (GeneralSecurityException | IOException ex) {
			LOGGER.catching(ex);
			return false;
		}
	}

	private static KeyStore loadOsTrustStore() throws GeneralSecurityException, IOException {
		// Lower-cased with Locale.ROOT, so that the prefix tests do not depend on the default
		// locale.
		String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
		if (os.startsWith("windows") || os.startsWith("mac")) {
			KeyStore trustStore = KeyStore.getInstance(os.startsWith("windows") ? "Windows-ROOT" : "KeychainStore");
			// load(null, null) initialises the platform store without a stream or a password.
			trustStore.load(null, null);
			return trustStore;
		}
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) creates an empty store, which must be done before setCertificateEntry
		// can add entries.
		trustStore.load(null, null);
		// A missing or unreadable bundle throws an IOException, which isTrusted logs and turns
		// into false.
		try (InputStream in = Files.newInputStream(LINUX_CA_BUNDLE)) {
			int index = 0;
			for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
				// Each certificate gets its own alias (ca0, ca1, and so on), because an entry
				// under a repeated alias would replace the earlier one.
				trustStore.setCertificateEntry("ca" + index++, certificate);
			}
		}
		return trustStore;
	}
}
