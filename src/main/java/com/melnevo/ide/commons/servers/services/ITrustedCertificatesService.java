package com.melnevo.ide.commons.servers.services;

import java.security.cert.X509Certificate;

/** Decides whether a server's certificate chain is trusted. */
public interface ITrustedCertificatesService {

	/** Returns whether the chain, which the server sent for the given key exchange, is trusted. */
	boolean isTrusted(X509Certificate[] chain, String authType);
}
