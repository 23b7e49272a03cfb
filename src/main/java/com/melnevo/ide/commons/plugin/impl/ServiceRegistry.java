/*
 * Keeps one service per key in a concurrent map. Each service is filed under its runtime class
 * and, recursively, under every superclass and interface, so getService finds it by any of those
 * types.
 */
package com.melnevo.ide.commons.plugin.impl;

import com.melnevo.ide.commons.plugin.IServiceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** {@link IServiceRegistry} that files each service under its class and every supertype and interface. */
public class ServiceRegistry implements IServiceRegistry {

	private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

	/** Registers the service, replacing any earlier one under the same types. */
	public void registerService(Object service) {
		registerUnder(service.getClass(), service);
	}

	/**
	 * Walks up the class hierarchy. A later registration overwrites any key it shares with an
	 * earlier one, so of two services that implement the same interface, only the last stays under
	 * that interface.
	 */
	private void registerUnder(Class<?> type, Object service) {
		// Object is the supertype of every service, so filing under it would only hide the others.
		if (type == null || type == Object.class) {
			return;
		}
		services.put(type, service);
		registerUnder(type.getSuperclass(), service);
		for (Class<?> serviceInterface : type.getInterfaces()) {
			registerUnder(serviceInterface, service);
		}
	}

	@Override
	public <T> T getService(Class<T> serviceType) {
		// Class.cast passes null through, so an unknown type gives null rather than an exception.
		return serviceType.cast(services.get(serviceType));
	}
}
