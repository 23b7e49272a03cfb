/*
 * Immutable holder of the id of the check whose description is missing, for this kind's report
 * method.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** No description is known for the check of a finding. */
public class CheckDescriptionNotFoundNotification implements INotification {

	private final String checkId;

	public CheckDescriptionNotFoundNotification(String checkId) {
		this.checkId = checkId;
	}

	public String getCheckId() {
		return checkId;
	}
}
