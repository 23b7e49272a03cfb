package com.melnevo.ide.commons.servers.services.impl;

/** Proxy credentials for connections without a proxy. Only registered, as no job here looks it up. */
public class NoProxyCredentialsService {
}
