/*
 * Two levels, passed with each notification to its report method.
 */
package com.melnevo.ide.commons.notification;

/** How severe a notification is. */
public enum ENotificationSeverity {
	WARNING, ERROR
}
