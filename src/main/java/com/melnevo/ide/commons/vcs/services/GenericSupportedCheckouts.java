/*
 * A single constant, which can be passed wherever an ISupportedCheckout is expected.
 */
package com.melnevo.ide.commons.vcs.services;

/** The checkouts that are supported in every IDE. */
public enum GenericSupportedCheckouts implements ISupportedCheckout {
	GENERIC_GIT
}
