/*
 * Takes the supported checkout kinds as varargs, so callers may pass any number of
 * ISupportedCheckout constants, including none.
 */
package com.melnevo.ide.commons.vcs.services.impl;

import com.melnevo.ide.commons.vcs.services.ISupportedCheckout;

/** Creates checkouts of the supported kinds. Only registered, as no job here looks it up. */
public class CheckoutFactoryImpl {

	public CheckoutFactoryImpl(ISupportedCheckout... supportedCheckouts) {
	}
}
