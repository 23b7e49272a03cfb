/*
 * Turns each reported notification into a visibility and a call to the matching abstract report
 * method, which subclasses implement to show it. The visibility depends on the cause and on the
 * memory of kinds already shown. The report method is found by reflection over this class's own
 * declarations, matched on the exact class of its last parameter. A new notification kind
 * therefore needs a new abstract method here that takes its class as the third parameter;
 * otherwise reporting it throws.
 */
package com.melnevo.ide.commons.notification.services.impl;

import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.*;
import com.melnevo.ide.commons.notification.services.INotificationService;

import java.lang.reflect.Method;
import java.util.function.Supplier;

/** Base of {@link INotificationService}s: picks how a notification is shown and calls the report method of its kind. */
public abstract class NotificationServiceBase implements INotificationService {

	/** The documentation of the server settings for flagging findings. */
	protected static final String FINDING_EXCLUSION_DOCS_URL = "https://docs.melnevo.com/server-settings/finding-exclusion";

	/**
	 * Held for the whole life of the service; every report through this instance reads and updates
	 * it.
	 */
	private final ImplyingNotificationMemory memory;

	protected NotificationServiceBase(Supplier<ImplyingNotificationMemory> memorySupplier) {
		// The supplier is called once, here. A supplier that hands out one shared memory lets
		// several services agree on which kinds were already shown.
		this.memory = memorySupplier.get();
	}

	/**
	 * A notification that the user caused is shown in a dialog. Otherwise the first notification of its kind is
	 * shown in a popup, and later ones go to the log only.
	 */
	@Override
	public void reportNotification(ENotificationCause cause, ENotificationSeverity severity,
			INotification notification) {
		ENotificationVisibility visibility;
		// A direct report never calls remember, so it does not mark its kind as shown.
		if (cause == ENotificationCause.DIRECT) {
			visibility = ENotificationVisibility.OBTRUSIVE;
		} else if (memory.remember(notification)) {
			visibility = ENotificationVisibility.UNOBTRUSIVE;
		} else {
			visibility = ENotificationVisibility.SUBTLE;
		}
		// Each kind has a report method of its own, whose last parameter is the kind's class.
		for (Method method : NotificationServiceBase.class.getDeclaredMethods()) {
			// getDeclaredMethods on the base class returns the abstract declarations, and invoke
			// runs the subclass override. The class must match exactly, so a subclass of a
			// notification class finds no method. reportNotification itself never matches, because
			// its third parameter type is the interface, which no getClass result equals. If two
			// methods took the same class, which one runs would depend on the unspecified order of
			// getDeclaredMethods.
			if (method.getParameterCount() == 3 && method.getParameterTypes()[2] == notification.getClass()) {
				try {
					method.invoke(this, visibility, severity, notification);
				} catch (ReflectiveOperationException ex) {
					// An InvocationTargetException carries what the report method threw, and that
					// is rethrown as the cause of an unchecked exception.
					throw new IllegalStateException(ex.getCause());
				}
				return;
			}
		}
		// Reached when no report method takes this class; by this point the kind has already been
		// remembered.
		throw new IllegalArgumentException(notification.getClass().getName());
	}

	/**
	 * Each report method's third parameter class is its dispatch key; changing that type changes
	 * which notifications reach the method.
	 */
	public abstract void reportNoMelnevoServerConfigured(ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMelnevoServerConfiguredNotification notification);

	public abstract void reportNoMelnevoProjectConfigured(ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMelnevoProjectConfiguredNotification notification);

	public abstract void reportPreCommitProblem(ENotificationVisibility visibility, ENotificationSeverity severity,
			PreCommitProblemNotification notification);

	public abstract void reportServerUrlNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerUrlNotFoundNotification notification);

	public abstract void reportServerDisabled(ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerDisabledNotification notification);

	public abstract void reportConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
			ConnectionFailureNotification notification);

	public abstract void reportHttpDowngrade(ENotificationVisibility visibility, ENotificationSeverity severity,
			HttpDowngradeNotification notification);

	public abstract void reportRationaleRequired(ENotificationVisibility visibility, ENotificationSeverity severity,
			RationaleRequiredNotification notification);

	public abstract void reportFindingFlaggingFailed(ENotificationVisibility visibility, ENotificationSeverity severity,
			FindingFlaggingFailedNotification notification);

	public abstract void reportApiNotSupported(ENotificationVisibility visibility, ENotificationSeverity severity,
			ApiNotSupportedNotification notification);

	public abstract void reportProjectNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			ProjectNotFoundNotification notification);

	public abstract void reportMelnevoBranchNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			MelnevoBranchNotFoundNotification notification);

	public abstract void reportResourceNotMelnevoEnabled(ENotificationVisibility visibility, ENotificationSeverity severity,
			ResourceNotMelnevoEnabledNotification notification);

	public abstract void reportNoMappingFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMappingFoundNotification notification);

	public abstract void reportTomlConfigInvalid(ENotificationVisibility visibility, ENotificationSeverity severity,
			TomlConfigInvalidNotification notification);

	public abstract void reportFailedOpenUris(ENotificationVisibility visibility, ENotificationSeverity severity,
			FailedOpenUrisNotification notification);

	public abstract void reportCheckDescriptionNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			CheckDescriptionNotFoundNotification notification);

	public abstract void reportSapMelnevoSyncTimeout(ENotificationVisibility visibility, ENotificationSeverity severity,
			SapMelnevoSyncTimeoutNotification notification);

	public abstract void reportSslCertificateProblem(ENotificationVisibility visibility, ENotificationSeverity severity,
			SslCertificateProblemNotification notification);

	public abstract void reportResourceNotUnderVersionControl(ENotificationVisibility visibility, ENotificationSeverity severity,
			ResourceNotUnderVersionControlNotification notification);

	public abstract void reportResourceHasUnsupportedType(ENotificationVisibility visibility, ENotificationSeverity severity,
			UnsupportedTypeNotification notification);

	public abstract void reportProxyConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
			ProxyConnectionFailureNotification notification);

	public abstract void reportUnexpectedResourceType(ENotificationVisibility visibility, ENotificationSeverity severity,
			UnexpectedResourceTypeNotification notification);
}
