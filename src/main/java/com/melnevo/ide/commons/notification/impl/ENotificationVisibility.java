package com.melnevo.ide.commons.notification.impl;

/** How prominently a notification is shown. */
public enum ENotificationVisibility {
	/** In a dialog. */
	OBTRUSIVE,
	/** In a popup. */
	UNOBTRUSIVE,
	/** In the log only. */
	SUBTLE
}
