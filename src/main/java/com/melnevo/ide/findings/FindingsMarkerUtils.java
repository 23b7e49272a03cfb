/*
 * Turns findings into warning markers of one marker type on a resource, and removes them again.
 * Failures are logged and never thrown, so callers carry on regardless.
 */
package com.melnevo.ide.findings;

import com.melnevo.ide.commons.findings.Finding;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** Shows findings as problem markers of the plug-in's own type, declared in plugin.xml. */
public class FindingsMarkerUtils {

	private static final Logger LOGGER = LogManager.getLogger();

	/** The marker type of findings. */
	public static final String MARKER_TYPE = "com.melnevo.ide.finding";

	/** Deletes the finding markers on the resource. */
	public static void removeAllMarkers(IResource resource) {
		try {
			// true also deletes markers of subtypes; DEPTH_ZERO leaves markers on the resource's
			// children alone.
			resource.deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_ZERO);
		} catch (CoreException ex) {
			LOGGER.catching(ex);
		}
	}

	/** Adds a warning marker on the resource for each finding, at its line. */
	public static void createMarkers(List<Finding> findings, IResource resource) {
		for (Finding finding : findings) {
			// Each marker has its own try, so one failing marker doesn't stop the rest.
			try {
				// Every marker is a warning, whatever the finding; the line is the finding's line
				// as given.
				resource.createMarker(MARKER_TYPE, Map.of(IMarker.MESSAGE, finding.getMessage(), IMarker.LINE_NUMBER,
						finding.getLine(), IMarker.SEVERITY, IMarker.SEVERITY_WARNING));
			} catch (CoreException ex) {
				LOGGER.catching(ex);
			}
		}
	}
}
