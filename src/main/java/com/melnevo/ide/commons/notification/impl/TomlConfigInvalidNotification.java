/*
 * Immutable holder of an error text; FetchFindingsTask passes in the message of the mapping
 * service's IOException.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** A .melnevo.toml configuration file is invalid. */
public class TomlConfigInvalidNotification implements INotification {

	private final String message;

	public TomlConfigInvalidNotification(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
