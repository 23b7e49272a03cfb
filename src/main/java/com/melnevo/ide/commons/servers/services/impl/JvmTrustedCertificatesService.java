/*
 * Checks a chain against a trust store through a TrustManagerFactory of the default algorithm.
 * isTrusted uses the JVM's default store, while OsTrustedCertificatesService calls isTrustedBy
 * with a store built from the operating system.
 */
package com.melnevo.ide.commons.servers.services.impl;

import com.melnevo.ide.commons.servers.services.ITrustedCertificatesService;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;

/** {@link ITrustedCertificatesService} that trusts what the JVM's default trust store trusts. */
public class JvmTrustedCertificatesService implements ITrustedCertificatesService {

	private static final Logger LOGGER = LogManager.getLogger();

	@Override
	public boolean isTrusted(X509Certificate[] chain, String authType) {
		return isTrustedBy(null, chain, authType);
	}

	/** Returns whether the trust store, or the JVM's default one for null, trusts the chain. */
	/* package */ static boolean isTrustedBy(@Nullable KeyStore trustStore, X509Certificate[] chain, String authType) {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// With a null store, the factory falls back to the JVM's default trust store.
			factory.init(trustStore);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				// Only the first X509TrustManager is consulted. If the chain fails,
				// checkServerTrusted throws a CertificateException, which is a
				// GeneralSecurityException, so the catch below turns it into false.
				if (trustManager instanceof X509TrustManager x509TrustManager) {
					x509TrustManager.checkServerTrusted(chain, authType);
					return true;
				}
			}
		} catch (GeneralSecurityException ex) {
			LOGGER.debug("Certificate not trusted: {}", ex.getMessage());
		}
		// Also reached when the factory offers no X509TrustManager at all.
		return false;
	}
}
