/*
 * Two stateless ISupportedCheckout constants, one per Eclipse Subversion plug-in, with no fields
 * or methods.
 */
package com.melnevo.ide.eclipse.vcs.services;

import com.melnevo.ide.commons.vcs.services.ISupportedCheckout;

/** The checkouts of Eclipse's Subversion plug-ins. */
public enum EclipseSupportedCheckouts implements ISupportedCheckout {
	SUBCLIPSE, SUBVERSIVE
}
