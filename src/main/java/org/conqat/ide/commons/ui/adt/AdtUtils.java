/*
 * Checks a resource's project for the ABAP nature, answering false instead of throwing when the
 * project can't be asked.
 */
package org.conqat.ide.commons.ui.adt;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** Helpers for resources of the ABAP Development Tools. */
public class AdtUtils {

	/** The nature of ABAP projects. */
	private static final String ABAP_PROJECT_NATURE = "com.sap.adt.abapnature";

	/** Returns whether the resource's project is an open ABAP project. */
	public static boolean isAdtResource(IResource resource) {
		try {
			// An open project without the nature also yields false.
			return resource.getProject().hasNature(ABAP_PROJECT_NATURE);
		} catch (CoreException ex) {
			// Thrown for closed projects, whose natures are unknown.
			return false;
		}
	}
}
