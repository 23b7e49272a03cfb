package com.melnevo.ide.commons.notification.services;

import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

/** Tells the user of notifications. */
public interface INotificationService {

	/** Shows the notification, as prominently as its cause calls for. */
	void reportNotification(ENotificationCause cause, ENotificationSeverity severity, INotification notification);
}
