/*
 * Turns each kind of notification reported through the base service into a title, a message and,
 * for some kinds, a clickable link, then routes it by visibility: OBTRUSIVE goes to a modal dialog
 * with a "don't show again" toggle, UNOBTRUSIVE to a popup, and SUBTLE to the platform log. The
 * preference store is the only state the methods share. Each report method passes its own
 * preference key, and a stored ALWAYS value turns that kind's dialog into a popup. Dialogs and
 * popups are built as Consumer<Display> operations and handed to DisplayUtils.asyncExec, while log
 * entries are written directly on the calling thread. Severity is mapped to a dialog kind, a popup
 * icon and a status severity, and only WARNING and ERROR are accepted.
 */
package com.melnevo.ide.eclipse.notification.services;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.impl.ApiNotSupportedNotification;
import com.melnevo.ide.commons.notification.impl.CheckDescriptionNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ConnectionFailureNotification;
import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;
import com.melnevo.ide.commons.notification.impl.FailedOpenUrisNotification;
import com.melnevo.ide.commons.notification.impl.FindingFlaggingFailedNotification;
import com.melnevo.ide.commons.notification.impl.HttpDowngradeNotification;
import com.melnevo.ide.commons.notification.impl.NoMappingFoundNotification;
import com.melnevo.ide.commons.notification.impl.NoMelnevoProjectConfiguredNotification;
import com.melnevo.ide.commons.notification.impl.NoMelnevoServerConfiguredNotification;
import com.melnevo.ide.commons.notification.impl.PreCommitProblemNotification;
import com.melnevo.ide.commons.notification.impl.ProjectNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ProxyConnectionFailureNotification;
import com.melnevo.ide.commons.notification.impl.RationaleRequiredNotification;
import com.melnevo.ide.commons.notification.impl.ResourceNotMelnevoEnabledNotification;
import com.melnevo.ide.commons.notification.impl.ResourceNotUnderVersionControlNotification;
import com.melnevo.ide.commons.notification.impl.SapMelnevoSyncTimeoutNotification;
import com.melnevo.ide.commons.notification.impl.ServerDisabledNotification;
import com.melnevo.ide.commons.notification.impl.ServerUrlNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.SslCertificateProblemNotification;
import com.melnevo.ide.commons.notification.impl.MelnevoBranchNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.TomlConfigInvalidNotification;
import com.melnevo.ide.commons.notification.impl.UnexpectedResourceTypeNotification;
import com.melnevo.ide.commons.notification.impl.UnsupportedTypeNotification;
import com.melnevo.ide.commons.notification.services.impl.ImplyingNotificationMemory;
import com.melnevo.ide.commons.notification.services.impl.NotificationServiceBase;
import com.melnevo.ide.eclipse.Icons;
import com.melnevo.ide.eclipse.model.ResourceReferences;
import com.melnevo.ide.eclipse.util.dialogs.MessageDialogWithLinkAndToggle;
import com.melnevo.ide.eclipse.util.notifications.MessagePopup;
import com.melnevo.ide.eclipse.util.notifications.MessagePopupWithLink;
import com.melnevo.ide.eclipse.util.swt.DisplayUtils;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.ide.commons.ui.adt.AdtUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Eclipse-specific implementation of {@link NotificationServiceBase}.
 */
public class EclipseNotificationService extends NotificationServiceBase {

	/**
	 * Label of the toggle checkbox. Every dialog uses it, whether or not the dialog has a link.
	 */
	private static final String DONT_SHOW_DIALOG_AGAIN_MESSAGE = "Don't show this dialog again";

	/**
	 * Holds the per-kind "don't show again" state. isDontShowDialogAgain reads it, and the toggle
	 * dialogs receive it together with the key they write to.
	 */
	private final IPreferenceStore preferenceStore;

	/**
	 * Constructor.
	 */
	public EclipseNotificationService() {
		// Uses the activator's preference store, so toggle state is kept alongside the plug-in's
		// other preferences. Tests supply their own store through the package-private constructor
		// instead.
		this(MelnevoIDEActivator.getDefault().getPreferenceStore());
	}

	/**
	 * Test-only constructor.
	 */
	@VisibleForTesting
	/* package */ EclipseNotificationService(IPreferenceStore preferenceStore) {
		// The base class receives a constructor reference for its notification memory rather than
		// an instance, and creates the memory itself.
		super(ImplyingNotificationMemory::new);

		// A null store fails here at construction instead of at the first obtrusive notification,
		// where isDontShowDialogAgain dereferences it.
		this.preferenceStore = Objects.requireNonNull(preferenceStore);
	}

	/**
	 * The link opens the Melnevo resource mapping property page for the mapping root, which is the
	 * same root named in the message.
	 */
	@Override
	public void reportNoMelnevoServerConfigured(ENotificationVisibility visibility,
			ENotificationSeverity severity, NoMelnevoServerConfiguredNotification notification) {
		// The <a> tags mark the clickable part of the link text. On the SUBTLE path the link text
		// and its handler are dropped, and only title and message are logged.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForNoMelnevoServerNotificationAgain",
				"No Melnevo Server",
				MessageFormat.format("No Melnevo server has been set for the project at {0}.",
						notification.getMappingRoot().toDisplayString()),
				"Configure your project on the <a>'Melnevo'</a> property page.",
				SelectionHandlers.openingProjectProperties(notification.getMappingRoot(),
						"com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage"));
	}

	/**
	 * Same target page as the missing-server case, but the message and the property page use the
	 * notification's resource rather than a mapping root.
	 */
	@Override
	public void reportNoMelnevoProjectConfigured(ENotificationVisibility visibility,
			ENotificationSeverity severity, NoMelnevoProjectConfiguredNotification notification) {
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForNoMelnevoProjectNotificationAgain",
				"No Melnevo Project",
				MessageFormat.format("No Melnevo project has been set for the project at {0}.",
						notification.getResource().toDisplayString()),
				"Configure your project on the <a>'Melnevo'</a> property page.",
				SelectionHandlers.openingProjectProperties(notification.getResource(),
						"com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage"));
	}

	@Override
	public void reportPreCommitProblem(ENotificationVisibility visibility, ENotificationSeverity severity,
			PreCommitProblemNotification notification) {
		// Has no link, so the five-argument notify is used and the dialog or popup shows only the
		// text.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForPreCommitProblemNotificationAgain",
				"Problem During Pre-Commit Analysis", notification.getMessage());
	}

	@Override
	public void reportServerUrlNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerUrlNotFoundNotification notification) {
		// Decides between two message forms. With an alternative URL the suggestion is shown in
		// angle brackets, for example "Melnevo server X has not been configured. Did you mean
		// <Y>?". Without one, the message ends after "configured."
		Optional<URI> alternativeServerUrl = notification.getAlternativeServerUrl();
		String message;
		if (alternativeServerUrl.isPresent()) {
			message = MessageFormat.format("Melnevo server {0} has not been configured. Did you mean <{1}>?",
					notification.getServerUrl(), alternativeServerUrl.get());
		} else {
			message = MessageFormat.format("Melnevo server {0} has not been configured.",
					notification.getServerUrl());
		}
		// The link opens the server preference page, where the missing URL can be added.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForServerUrlNotFoundNotificationAgain",
				"Server Not Found", message,
				"Configure Melnevo servers on the <a>'Melnevo'</a> preference page.",
				SelectionHandlers.openingPreferences("com.melnevo.ide.IndexServerPreferencePage"));
	}

	@Override
	public void reportServerDisabled(ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerDisabledNotification notification) {
		// The link goes to the same server preference page that lists the disabled server.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForServerDisabledNotificationAgain",
				"Server is Disabled",
				MessageFormat.format("Melnevo server {0} is disabled.", notification.getServer()),
				"Configure Melnevo servers on the <a>'Melnevo'</a> preference page.",
				SelectionHandlers.openingPreferences("com.melnevo.ide.IndexServerPreferencePage"));
	}

	@Override
	public void reportConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
			ConnectionFailureNotification notification) {
		// The message text comes straight from the notification, and the link offers the server
		// preference page for checking the connection settings.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForConnectionFailureNotificationAgain",
				"Connection Error", notification.getMessage(),
				"Check Melnevo servers on the <a>'Melnevo'</a> preference page.",
				SelectionHandlers.openingPreferences("com.melnevo.ide.IndexServerPreferencePage"));
	}

	@Override
	public void reportHttpDowngrade(ENotificationVisibility visibility, ENotificationSeverity severity,
			HttpDowngradeNotification notification) {
		// The secure URL fills {0} and the insecure redirect target fills {1}. Swapping the
		// arguments would name the wrong server as the one that was contacted.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForHttpDowngradeNotificationAgain",
				"Connection Is Not Secure",
				MessageFormat.format(
						"Cannot connect to Melnevo server {0}, as a redirect to {1} would send credentials over an unencrypted connection.",
						notification.getSecureServerUrl(), notification.getInsecureServerUrl()),
				"Check Melnevo servers on the <a>'Melnevo'</a> preference page.",
				SelectionHandlers.openingPreferences("com.melnevo.ide.IndexServerPreferencePage"));
	}

	@Override
	public void reportRationaleRequired(ENotificationVisibility visibility, ENotificationSeverity severity,
			RationaleRequiredNotification notification) {
		// The link opens FINDING_EXCLUSION_DOCS_URL in a browser through
		// SelectionHandlers.openingBrowser instead of opening a page inside the workbench.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForRationaleRequiredNotificationAgain",
				"Rationale Required",
				MessageFormat.format(
						"Melnevo server {0} requires a rationale to flag findings. Please retry and provide a rationale.",
						notification.getServerUrl()),
				"More information can be found in the <a>server settings documentation</a>.",
				SelectionHandlers.openingBrowser(FINDING_EXCLUSION_DOCS_URL));
	}

	@Override
	public void reportFindingFlaggingFailed(ENotificationVisibility visibility, ENotificationSeverity severity,
			FindingFlaggingFailedNotification notification) {
		// Has no link. The message names the server URL and the finding ID that could not be
		// flagged.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForFindingFlaggingFailedNotificationAgain",
				"Flagging the Finding Failed",
				MessageFormat.format("Melnevo server {0} could not flag finding {1}. Check Melnevo service logs.",
						notification.getServerUrl(), notification.getFindingId()));
	}

	@Override
	public void reportApiNotSupported(ENotificationVisibility visibility, ENotificationSeverity severity,
			ApiNotSupportedNotification notification) {
		// The title is the formatted part here, built from the lowest supported server version,
		// while the message is the notification's own text.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForApiNotSupportedNotificationAgain",
				MessageFormat.format("Service call requires Melnevo server version {0} or higher",
						notification.getLowestSupportedServerVersion()),
				notification.getMessage());
	}

	@Override
	public void reportProjectNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			ProjectNotFoundNotification notification) {
		// The server URL prefixes the message so the user can tell which server rejected the
		// project ID.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForProjectNotFoundNotificationAgain",
				"Unknown Melnevo Project",
				MessageFormat.format(
						"{0}: The project {1} is not known to the Melnevo server. Please specify an existing project.",
						notification.getServerUrl(), notification.getProjectId()));
	}

	@Override
	public void reportMelnevoBranchNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			MelnevoBranchNotFoundNotification notification) {
		// Argument order matters: {0} is the server URL, {1} the branch and {2} the project ID.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForMelnevoBranchNotFoundNotificationAgain",
				"Unknown Melnevo Branch",
				MessageFormat.format(
						"{0}: The branch {1} of the project {2} is not known to the Melnevo server. Please publish your branch for Melnevo or check out a branch known to the Melnevo server.",
						notification.getServerUrl(), notification.getBranch(), notification.getProjectId()));
	}

	@Override
	public void reportResourceNotMelnevoEnabled(ENotificationVisibility visibility,
			ENotificationSeverity severity, ResourceNotMelnevoEnabledNotification notification) {
		ResourceReference resource = notification.getResource();
		// An empty conversion to an IResource counts as non-ADT and leads to the .melnevo.toml
		// message. Both branches share one preference key, so suppressing either dialog suppresses
		// both.
		boolean isAdtResource = ResourceReferences.toIResource(resource).filter(AdtUtils::isAdtResource).isPresent();
		// ADT resources are configured on the property page, so only they get the link. Others are
		// told that no .melnevo.toml was found.
		if (isAdtResource) {
			// ADT branch: the link opens the mapping property page for the reported resource
			// itself.
			notify(visibility, severity,
					"com.melnevo.ide.eclipse.preferences.dontShowDialogForResourceNotMelnevoEnabledNotificationAgain",
					"Melnevo Not Enabled for Project",
					MessageFormat.format("Melnevo is not enabled for the project of resource {0}.",
							resource.toDisplayString()),
					"Configure your project on the <a>'Melnevo'</a> property page.",
					SelectionHandlers.openingProjectProperties(resource,
							"com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage"));
		} else {
			// Non-ADT branch: without a link, a popup falls back to MessagePopup with a severity
			// icon.
			notify(visibility, severity,
					"com.melnevo.ide.eclipse.preferences.dontShowDialogForResourceNotMelnevoEnabledNotificationAgain",
					"No .melnevo.toml Configuration File Found",
					MessageFormat.format(
							"No .melnevo.toml configuration file was found in the path hierarchy of {0}.",
							resource.toDisplayString()));
		}
	}

	@Override
	public void reportNoMappingFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMappingFoundNotification notification) {
		// Kept in a local because the resource feeds both the message and the property-page
		// handler.
		ResourceReference resource = notification.getResource();
		// Links to the mapping property page, where the local-to-server mapping can be corrected.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForNoMappingFoundNotificationAgain",
				"No Mapping Found",
				MessageFormat.format("Could not map the local resource {0} to a resource on the Melnevo server.",
						resource.toDisplayString()),
				"Configure your project on the <a>'Melnevo'</a> property page.",
				SelectionHandlers.openingProjectProperties(resource,
						"com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage"));
	}

	@Override
	public void reportTomlConfigInvalid(ENotificationVisibility visibility, ENotificationSeverity severity,
			TomlConfigInvalidNotification notification) {
		// Appends a note to the notification's message pointing out that a parent configuration
		// file may be the cause.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForTomlConfigInvalidNotificationAgain",
				"Melnevo IDE Configuration File Invalid",
				MessageFormat.format("{0} - Note that the issue may be inherited from a parent configuration file.",
						notification.getMessage()));
	}

	@Override
	public void reportFailedOpenUris(ENotificationVisibility visibility, ENotificationSeverity severity,
			FailedOpenUrisNotification notification) {
		// Uses plain concatenation rather than MessageFormat, so braces or apostrophes in the
		// formatted URIs appear unchanged instead of being read as format syntax.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForFailedOpenUrisNotificationAgain",
				"Cannot Open Browser",
				"Failed to open the following URIs in your browser: " + notification.getFailedUrisFormatted());
	}

	@Override
	public void reportCheckDescriptionNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			CheckDescriptionNotFoundNotification notification) {
		// In MessageFormat a single apostrophe starts quoted text, so the doubled '' produces one
		// literal quote. For ID "abc" the message reads: No check description found for type ID
		// 'abc'.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForCheckDescriptionNotFoundNotificationAgain",
				"Check Description Not Found",
				MessageFormat.format("No check description found for type ID ''{0}''", notification.getCheckId()));
	}

	@Override
	public void reportSapMelnevoSyncTimeout(ENotificationVisibility visibility, ENotificationSeverity severity,
			SapMelnevoSyncTimeoutNotification notification) {
		// The title is just "Timeout". The message carries the SAP system ID.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForSapMelnevoSyncTimeoutNotificationAgain",
				"Timeout", MessageFormat.format("Timeout while updating the SAP system: {0}",
						notification.getSapSystemId()));
	}

	@Override
	public void reportSslCertificateProblem(ENotificationVisibility visibility, ENotificationSeverity severity,
			SslCertificateProblemNotification notification) {
		// Passes the notification's message through unchanged, with no link.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForSslCertificateProblemNotificationAgain",
				"SSL Certificate Problem", notification.getMessage());
	}

	@Override
	public void reportResourceNotUnderVersionControl(ENotificationVisibility visibility,
			ENotificationSeverity severity, ResourceNotUnderVersionControlNotification notification) {
		// The resource's display string fills {0}. This kind has its own key, so its toggle is
		// independent of the other kinds.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForResourceNotUnderVersionControlNotificationAgain",
				"Not Under Version Control", MessageFormat.format("The resource {0} is not under version control.",
						notification.getResource().toDisplayString()));
	}

	@Override
	public void reportResourceHasUnsupportedType(ENotificationVisibility visibility,
			ENotificationSeverity severity, UnsupportedTypeNotification notification) {
		// The key follows the method name, not the notification class name. Renaming it would lose
		// toggle values already stored under the old key.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForResourceHasUnsupportedTypeNotificationAgain",
				"Unknown File Type", MessageFormat.format("The resource {0} has an unknown file type, which is not supported", 
				notification.getResource().toDisplayString()));
	}

	@Override
	public void reportProxyConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
			ProxyConnectionFailureNotification notification) {
		// This key contains "Report" in its name, unlike the others. Changing it would orphan
		// values stored under it, and dialogs the user had suppressed would appear again.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForReportProxyConnectionFailureNotificationAgain",
				"Proxy Connection Failure",
				notification.getMessage());
	}

	@Override
	public void reportUnexpectedResourceType(ENotificationVisibility visibility, ENotificationSeverity severity,
			UnexpectedResourceTypeNotification notification) {
		ResourceReference resource = notification.getResource();
		// The remote reference supplies the code path, Melnevo project and server URL for
		// placeholders {1} to {3}.
		RemoteResourceReference remoteReference = notification.getRemoteReference();
		// java.net.URI.resolve treats the base's last segment as a file unless the URI ends in
		// "/". So file:/ws/p/src/ resolves to file:/ws/p/src/.melnevo.toml, while file:/ws/p/src
		// resolves to file:/ws/p/.melnevo.toml. The editor link opens whichever file that yields.
		notify(visibility, severity,
				"com.melnevo.ide.eclipse.preferences.dontShowDialogForUnexpectedResourceTypeNotificationAgain",
				"Unexpected Melnevo Resource",
				MessageFormat.format(
						"The local directory {0} got mapped to resource {1} in project {2} on the Melnevo server {3}, but does not correspond to a directory there.",
						resource.toDisplayString(), remoteReference.getCodePath(),
						remoteReference.getMelnevoProject(), remoteReference.getServerUrl()),
				"Edit the <a>'.melnevo.toml'</a> configuration file.",
				SelectionHandlers.openingEditor(ResourceReference.forFile(resource.toUri().resolve(".melnevo.toml"))));
	}

	/**
	 * Routes a linked notification by visibility. The dialog path additionally needs the store and
	 * key for its toggle, while the popup and log paths do not use the key.
	 */
	private void notify(ENotificationVisibility visibility, ENotificationSeverity severity,
			String dontShowDialogAgainPreferenceKey, String title, String message, String linkText,
			Consumer<SelectionEvent> linkHandler) {
		// Visibility is compared by identity, which is reliable for enum constants.
		if (visibility == ENotificationVisibility.OBTRUSIVE) {
			showDialog(severity, preferenceStore, dontShowDialogAgainPreferenceKey, title, message, linkText,
					linkHandler);
		} else if (visibility == ENotificationVisibility.UNOBTRUSIVE) {
			showPopup(severity, title, message, linkText, linkHandler);
		} else if (visibility == ENotificationVisibility.SUBTLE) {
			// On the log path the link text and handler are discarded, because a log entry cannot
			// hold a link.
			showLogMessage(severity, title, message);
		} else {
			// Any other enum constant ends here with IllegalArgumentException. A null visibility
			// fails all three comparisons and then throws NullPointerException on name().
			throw new IllegalArgumentException(visibility.name());
		}
	}

	/** Variant without link. */
	private void notify(ENotificationVisibility visibility, ENotificationSeverity severity,
						String dontShowDialogAgainPreferenceKey, String title, String message) {
		// Mirrors the linked variant but passes null link and handler. showDialog and showPopup
		// then take their link-free branches.
		if (visibility == ENotificationVisibility.OBTRUSIVE) {
			showDialog(severity, preferenceStore, dontShowDialogAgainPreferenceKey, title, message, null, null);
		} else if (visibility == ENotificationVisibility.UNOBTRUSIVE) {
			showPopup(severity, title, message, null, null);
		} else if (visibility == ENotificationVisibility.SUBTLE) {
			showLogMessage(severity, title, message);
		} else {
			throw new IllegalArgumentException(visibility.name());
		}
	}

	/**
	 * Shows a dialog for the given {@link ENotificationSeverity}. Depending on <code>preferenceStore</code> and
	 * <code>dontShowDialogAgainPreferenceKey</code>, a popup might be shown instead.
	 */
	private static void showDialog(ENotificationSeverity severity, IPreferenceStore preferenceStore,
			String dontShowDialogAgainPreferenceKey, String title, String message, @Nullable String linkText,
			@Nullable Consumer<SelectionEvent> linkHandler) {
		// A suppressed dialog still produces a popup. Ticking the toggle downgrades these reports
		// to popups rather than silencing them.
		if (isDontShowDialogAgain(preferenceStore, dontShowDialogAgainPreferenceKey)) {
			showPopup(severity, title, message, linkText, linkHandler);
			return;
		}

		Consumer<Display> displayOperation;
		// Both link text and handler are needed for a linked dialog. If either one is null, the
		// plain toggle dialog is used and any link text given is not shown.
		if (linkText != null && linkHandler != null) {
			// The toggle starts unchecked (false). The dialog receives the same store and key that
			// isDontShowDialogAgain reads, so a stored choice affects the next obtrusive report of
			// this kind.
			displayOperation = display -> MessageDialogWithLinkAndToggle.open(toDialogKind(severity),
					display.getActiveShell(), title, message, SWT.NONE, DONT_SHOW_DIALOG_AGAIN_MESSAGE, false,
					preferenceStore, dontShowDialogAgainPreferenceKey, linkText,
					SelectionListener.widgetSelectedAdapter(linkHandler));
		} else {
			displayOperation = display -> MessageDialogWithToggle.open(toDialogKind(severity), display.getActiveShell(),
					title, message, DONT_SHOW_DIALOG_AGAIN_MESSAGE, false, preferenceStore,
					dontShowDialogAgainPreferenceKey, SWT.NONE);
		}
		// Only the construction of the dialog is deferred to DisplayUtils.asyncExec. The
		// preference check above has already run on the calling thread.
		DisplayUtils.asyncExec(displayOperation);
	}

	/** Shows a popup for the given {@link ENotificationSeverity}. */
	private static void showPopup(ENotificationSeverity severity, String title, String message,
			@Nullable String linkText, @Nullable Consumer<SelectionEvent> linkHandler) {
		Consumer<Display> displayOperation;
		// Same null rule as in showDialog: a popup gets the link only when both link text and
		// handler are present.
		if (linkText != null && linkHandler != null) {
			displayOperation = display -> MessagePopupWithLink.show(toDialogKind(severity), display, title, message,
					linkText, SelectionListener.widgetSelectedAdapter(linkHandler));
		} else {
			// Only the link-free popup gets the overlay icon from toPopupIcon. The linked popup is
			// given the severity but no icon.
			displayOperation = display -> MessagePopup.show(toDialogKind(severity), display, toPopupIcon(severity),
					title, message);
		}
		DisplayUtils.asyncExec(displayOperation);
	}

	/**
	 * Logs a message.
	 */
	private static void showLogMessage(ENotificationSeverity severity, String title, String message) {
		// The bundle that owns this class supplies both the plug-in ID in the status and the log
		// it is written to.
		Bundle bundle = FrameworkUtil.getBundle(EclipseNotificationService.class);
		// Title and message are joined with ": ", for example "Server is Disabled: Melnevo server
		// X is disabled.". The status severity comes from toStatusSeverity, so an unsupported
		// severity throws before anything is logged.
		Status status = new Status(toStatusSeverity(severity), bundle.getSymbolicName(), title + ": " + message);
		Platform.getLog(bundle).log(status);
	}

	private static boolean isDontShowDialogAgain(IPreferenceStore preferenceStore,
			String dontShowDialogAgainPreferenceKey) {
		// Only the exact value MessageDialogWithToggle.ALWAYS suppresses the dialog. Any other
		// value, including that of a key never written, keeps showing it.
		return MessageDialogWithToggle.ALWAYS.equals(preferenceStore.getString(dontShowDialogAgainPreferenceKey));
	}

	private static int toDialogKind(ENotificationSeverity severity) {
		// Only WARNING and ERROR map to a dialog kind. Any other severity throws when the deferred
		// operation runs, not when notify is called.
		return switch (severity) {
			case WARNING -> MessageDialog.WARNING;
			case ERROR -> MessageDialog.ERROR;
			default -> throw new IllegalArgumentException(severity.name());
		};
	}

	/**
	 * This needs a running workbench, because the shared images come from PlatformUI. The warning
	 * or error overlay is placed at the bottom right of the Melnevo icon.
	 */
	private static ImageDescriptor toPopupIcon(ENotificationSeverity severity) {
		// Fetches the workbench's shared images each time a link-free popup is built. The error
		// and warning decorations used as overlays come from here.
		ISharedImages sharedImages = PlatformUI.getWorkbench().getService(ISharedImages.class);
		return switch (severity) {
			// The warning decoration overlays the Melnevo notification icon at
			// IDecoration.BOTTOM_RIGHT.
			case WARNING -> new DecorationOverlayIcon(Icons.MELNEVO_NOTIFICATION_ICON,
					sharedImages.getImageDescriptor(ISharedImages.IMG_DEC_FIELD_WARNING), IDecoration.BOTTOM_RIGHT);
			case ERROR -> new DecorationOverlayIcon(Icons.MELNEVO_NOTIFICATION_ICON,
					sharedImages.getImageDescriptor(ISharedImages.IMG_DEC_FIELD_ERROR), IDecoration.BOTTOM_RIGHT);
			// Rejects the same severities as toDialogKind, so popups and dialogs accept the same
			// set of severities.
			default -> throw new IllegalArgumentException(severity.name());
		};
	}

	private static int toStatusSeverity(ENotificationSeverity severity) {
		// Maps severity for the log path. A severity outside WARNING and ERROR throws
		// synchronously in showLogMessage, unlike on the dialog and popup paths.
		return switch (severity) {
			case WARNING -> IStatus.WARNING;
			case ERROR -> IStatus.ERROR;
			default -> throw new IllegalArgumentException(severity.name());
		};
	}

}
