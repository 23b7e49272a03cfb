/*
 * Wraps a message in an ERROR status tagged with the plug-in bundle's symbolic name and hands it
 * to that plug-in's log.
 */
package org.conqat.ide.commons.ui.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/** Writes to a plug-in's error log. */
public class LoggingUtils {

	/** Logs the message as an error in the given plug-in's log. */
	public static void error(Plugin plugin, String message) {
		plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), message));
	}
}
