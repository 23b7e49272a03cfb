package com.melnevo.ide.commons.plugin;

/** Gives access to the plug-in's services by their type. */
public interface IServiceRegistry {

	/** Returns the service registered under the given type, or null if there is none. */
	<T> T getService(Class<T> serviceType);
}
