package com.melnevo.ide.commons.servers.services.impl;

/** Caches properties of Melnevo servers in memory. Only registered, as no job here looks it up. */
public class InMemoryServerPropertiesCache {
}
