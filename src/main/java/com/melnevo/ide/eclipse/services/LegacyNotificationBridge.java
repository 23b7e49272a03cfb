package com.melnevo.ide.eclipse.services;

import com.melnevo.ide.commons.findings.FileAnalysisWarning;
import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.services.IFindingsListener;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.impl.PreCommitProblemNotification;
import com.melnevo.ide.commons.notification.services.INotificationService;

import java.util.Objects;

/**
 * Bridge between the (new) {@link IFindingFetchStateService} and the (legacy) {@link INotificationService}. Takes
 * notifications from the former and converts them to the old notification format, which can be displayed via the latter
 * to the user.
 */
public class LegacyNotificationBridge implements IFindingsListener {

	private final INotificationService notificationService;

	private LegacyNotificationBridge(INotificationService notificationService) {
		this.notificationService = Objects.requireNonNull(notificationService);
	}

	/** Binds a new bridge to the given finding fetch state service. */
	public static void register(IFindingFetchStateService findingFetchStateService,
			INotificationService notificationService) {
		// The bridge is reachable only through this listener registration, because the constructor
		// is private.
		findingFetchStateService.addListener(new LegacyNotificationBridge(notificationService));
	}

	@Override
	public void onFindingsFetchSucceeded(ResourceReference fetchResource,
			FindingsFetchSuccess fetchResult) {
		// Each matching warning produces its own notification, so repeated warnings are reported
		// repeatedly.
		for (FileAnalysisWarning warning : fetchResult.getFileSpecificWarnings()) {
			// Only FILE_EXCLUDED warnings reach the user. Every other warning type is dropped
			// here, and each excluded file is reported as an ERROR titled with the type name.
			if (warning.getType() == FileAnalysisWarning.EWarningType.FILE_EXCLUDED) {
				notificationService.reportNotification(ENotificationCause.DIRECT, ENotificationSeverity.ERROR,
						new PreCommitProblemNotification(warning.getType().toString(), warning.getMessage()));
			}
		}
	}
}
