package com.melnevo.ide.commons.notification;

/** What led to a notification. */
public enum ENotificationCause {
	/** An action of the user. */
	DIRECT,
	/** Work that the plug-in did on its own, such as a fetch after a save. */
	INDIRECT
}
