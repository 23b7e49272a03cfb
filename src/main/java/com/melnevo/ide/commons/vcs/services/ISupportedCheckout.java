package com.melnevo.ide.commons.vcs.services;

/** A kind of version control checkout that the plug-in supports. */
public interface ISupportedCheckout {
}
