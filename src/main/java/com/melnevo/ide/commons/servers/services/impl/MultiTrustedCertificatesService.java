/*
 * A composite that asks the wrapped services in constructor order and stops at the first one that
 * trusts the chain. Given no services, it trusts nothing, because anyMatch on an empty stream is
 * false.
 */
package com.melnevo.ide.commons.servers.services.impl;

import com.melnevo.ide.commons.servers.services.ITrustedCertificatesService;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/** {@link ITrustedCertificatesService} that trusts a chain when any of the given services does. */
public class MultiTrustedCertificatesService implements ITrustedCertificatesService {

	private final ITrustedCertificatesService[] services;

	public MultiTrustedCertificatesService(ITrustedCertificatesService... services) {
		this.services = services;
	}

	@Override
	public boolean isTrusted(X509Certificate[] chain, String authType) {
		return Arrays.stream(services).anyMatch(service -> service.isTrusted(chain, authType));
	}
}
