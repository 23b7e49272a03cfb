/*
 * Keeps the running plug-in in a static field between start and stop, so code without a reference
 * to it can reach it through getDefault.
 */
package com.melnevo.ide;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** Activator of the plug-in, which gives access to its preference store and log. */
public class MelnevoIDEActivator extends AbstractUIPlugin {

	private static MelnevoIDEActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass has started, so getDefault does not hand out a
		// half-started plug-in.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so callers get null rather than a stopping plug-in.
		plugin = null;
		super.stop(context);
	}

	/** Returns the started plug-in, or null when it is not started. */
	public static MelnevoIDEActivator getDefault() {
		return plugin;
	}
}
