/*
 * Immutable holder of the system id whose update timed out, passed unchanged to its report method.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

/** Updating an SAP system timed out. */
public class SapMelnevoSyncTimeoutNotification implements INotification {

	private final String sapSystemId;

	public SapMelnevoSyncTimeoutNotification(String sapSystemId) {
		this.sapSystemId = sapSystemId;
	}

	public String getSapSystemId() {
		return sapSystemId;
	}
}
