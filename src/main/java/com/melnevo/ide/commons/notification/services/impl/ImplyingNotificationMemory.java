/*
 * Thread-safe set of notification classes, shared by every holder of the instance. remember adds a
 * class and returns true only the first time.
 */
package com.melnevo.ide.commons.notification.services.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Remembers the kinds of notification already shown, which later ones of the kind need less attention. */
public class ImplyingNotificationMemory {

	private final Set<Class<?>> shownKinds = ConcurrentHashMap.newKeySet();

	/** Remembers the notification's kind, and returns whether it was new. */
	public boolean remember(INotification notification) {
		// Keyed by class, so two different failures of the same kind count as one.
		return shownKinds.add(notification.getClass());
	}
}
