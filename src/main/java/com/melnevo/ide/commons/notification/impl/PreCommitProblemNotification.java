/*
 * Immutable holder of the server's message about one file's pre-commit analysis; only this message
 * reaches the report method.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** The Melnevo server reported a problem with the pre-commit analysis of a file. */
public class PreCommitProblemNotification implements INotification {

	private final String message;

	/** The title names the kind of problem; it is not kept, as the notification is shown under a title of its own. */
	public PreCommitProblemNotification(String title, String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
