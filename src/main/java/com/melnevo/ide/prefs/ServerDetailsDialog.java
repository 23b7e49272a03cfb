/*
 * Collects a server URL, username, access key and a trust-all-certificates flag, checking each
 * text field as it is typed and enabling OK and Validate only while every field is valid. The
 * static factories build an add or edit dialog, open it and hand back the credentials that
 * okPressed stores in canonical form, or empty otherwise. The dialog listens for server state
 * broadcasts from construction until close. Validate disables the form and submits a
 * ServerStateUpdateTask, and stateChanged re-enables the form on the UI thread once a state
 * arrives for the URL currently typed.
 */
package com.melnevo.ide.prefs;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.ide.commons.client.tasks.ServerStateUpdateTask;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.IServerStateChangeListener;
import com.melnevo.ide.commons.util.net.UriUtils;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.ide.commons.ui.dialog.FormInputDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for an eclipse user to enter the URL, user name and ide access key of a Melnevo server.
 */
public class ServerDetailsDialog extends FormInputDialog implements IServerStateChangeListener {

	/** ID for the validation button in the dialog's button bar. */
	private static final int VALIDATE_BUTTON_ID = IDialogConstants.CLIENT_ID;

	/**
	 * Besides prefilling the field, this lets the URL validator skip the duplicate check when the
	 * text still equals it, so editing a server does not clash with its own entry.
	 */
	private final String initialUrl;

	private final String initialUsername;

	private final String initialPassword;
	private final boolean initialTrustAllCertificates;

	private final Collection<URI> existingServerUrls;

	/**
	 * Stays null until okPressed runs, so a canceled dialog yields an empty Optional from
	 * getResult.
	 */
	private @Nullable MelnevoServerCredentials result;

	private Text urlText;

	private Text usernameText;

	private Text passwordText;

	private Button trustAllCertificatesCheckBox;

	/**
	 * Created in createButtonsForButtonBar, so stateChanged must cope with it being null or
	 * already disposed.
	 */
	private Button validationButton;

	/**
	 * Kept so validateConnection can pass the same registry on to the ServerStateUpdateTask it
	 * submits.
	 */
	private final IServiceRegistry serviceRegistry;
	private final IServerStateBroadcastService serverStateBroadcastService;
	private final ITaskExecutor taskExecutor;

	/** Opens a modal dialog for the user to enter the server details, which are returned (unless canceled). */
	public static Optional<MelnevoServerCredentials> openForNewCredentials(Shell parentShell,
			Collection<URI> existingServerUrls) {
		return openAndExtractCredentials(newAddDialog(parentShell, existingServerUrls));
	}

	/**
	 * Opens a modal dialog for the user to edit the server details for the given {@link MelnevoServerCredentials},
	 * which are returned if the user proceeds with "OK".
	 */
	public static Optional<MelnevoServerCredentials> openForEditing(Shell parentShell,
			MelnevoServerCredentials existing, Collection<URI> existingServerUrls) {
		return openAndExtractCredentials(newEditDialog(parentShell, existing, existingServerUrls));
	}

	/**
	 * The result is read only after open returns and is non-empty only if okPressed ran.
	 */
	private static Optional<MelnevoServerCredentials> openAndExtractCredentials(ServerDetailsDialog dialog) {
		dialog.open();
		return dialog.getResult();
	}

	/** Creates a dialog for entering new information on a new server. */
	@VisibleForTesting
	/* package */ static ServerDetailsDialog newAddDialog(Shell parentShell, Collection<URI> existingServerUrls) {
		// Empty values for a new server; since initialUrl is "" and empty text is rejected
		// earlier, the duplicate check runs on every non-empty URL.
		return new ServerDetailsDialog(parentShell, "", "", "", false, existingServerUrls,
				"Add new Melnevo Server", EclipseServiceRegistry.getInstance());
	}

	@VisibleForTesting
	/* package */ static ServerDetailsDialog newEditDialog(Shell parentShell, MelnevoServerCredentials existing,
			Collection<URI> existingServerUrls) {
		return newEditDialog(parentShell, existing, existingServerUrls, EclipseServiceRegistry.getInstance());
	}

	/**
	 * Takes the registry as a parameter so callers can inject one instead of the global instance.
	 */
	@VisibleForTesting
	/* package */ static ServerDetailsDialog newEditDialog(Shell parentShell, MelnevoServerCredentials existing,
			Collection<URI> existingServerUrls, IServiceRegistry serviceRegistry) {
		return new ServerDetailsDialog(parentShell, existing.getServerUrl().toString(), existing.getUsername(),
				existing.getAccessKey(), existing.isTrustAllCertificates(), existingServerUrls,
				"Edit Melnevo Server", serviceRegistry);
	}

	private ServerDetailsDialog(Shell parentShell, String initialUrl, String initialUsername, String initialPassword,
								boolean initialTrustAllCertificates, Collection<URI> existingServerUrls, String title,
								IServiceRegistry serviceRegistry) {

		super(parentShell, title, title, "Please enter the server details.");
		// Adds resizing to the inherited shell style bits rather than replacing them.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setHelpAvailable(false);

		this.initialUrl = initialUrl;
		this.initialUsername = initialUsername;
		this.initialPassword = initialPassword;
		this.initialTrustAllCertificates = initialTrustAllCertificates;
		this.existingServerUrls = existingServerUrls;
		this.serviceRegistry = serviceRegistry;
		this.serverStateBroadcastService = serviceRegistry.getService(IServerStateBroadcastService.class);
		this.taskExecutor = serviceRegistry.getService(ITaskExecutor.class);

		// The listener lives as long as the dialog and is removed in close.
		serverStateBroadcastService.addListener(this);
	}

	@Override
	public boolean close() {
		// Unregisters before the shell is torn down so no further broadcasts are routed to this
		// dialog.
		serverStateBroadcastService.removeListener(this);

		return super.close();
	}

	/** Returns the server details entered by the user, or empty if the dialog was canceled. */
	public Optional<MelnevoServerCredentials> getResult() {
		return Optional.ofNullable(result);
	}

	@Override
	protected void createFields(Composite formGrid) {
		createUrlField();
		createUsernameField();
		createPasswordField();
		createTrustAllCertificatesField();
	}

	private void createUrlField() {
		urlText = addText("URL:", initialUrl, SWT.NONE, new TextValidatorBase() {

			@Override
			protected String validate(String text) {
				if (text.isEmpty()) {
					return "Missing URL";
				}

				URI uri;
				try {
					uri = new URI(text);
				} catch (URISyntaxException e) {
					return "Malformed URL";
				}

				if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
					return "Not a HTTP(S) URL";
				}

				// URLs that differ only in a trailing slash identify the same server.
				if (!text.equals(initialUrl) && existingServerUrls.stream()
						.anyMatch(existing -> UriUtils.equalsIgnoringTrailingSlash(existing, uri))) {
					return "A server with this URL is already configured.";
				}

				return null;
			}
		});
	}

	private void createUsernameField() {
		usernameText = addText("Username:", initialUsername, SWT.NONE, new TextValidatorBase() {

			@Override
			protected String validate(String text) {
				// Only empty text is rejected; a username of spaces passes.
				if (text.isEmpty()) {
					return "Missing username";
				}

				return null;
			}
		});
	}

	private void createPasswordField() {
		passwordText = addText("IDE Access Key:", initialPassword, SWT.PASSWORD, new TextValidatorBase() {

			@Override
			protected String validate(String text) {
				if (text.isEmpty()) {
					return "Missing password";
				}

				return null;
			}
		});
	}

	/**
	 * The warning icon is visible only while the box is checked, starting from the initial value.
	 */
	private void createTrustAllCertificatesField() {
		trustAllCertificatesCheckBox = addCheckBox("Trust all certificates", initialTrustAllCertificates);

		ControlDecoration decoration = new ControlDecoration(trustAllCertificatesCheckBox,
				SWT.LEFT | SWT.BOTTOM);
		decoration.setImage(
				FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING)
						.getImage());
		String warning =
				"Without TLS certificate validation, the security of server communication cannot be guaranteed.";
		decoration.setDescriptionText(warning);
		showDecoration(decoration, initialTrustAllCertificates);

		// Toggles the icon on every click and pops up the hover text only when trust is switched
		// on, not when it is switched off.
		trustAllCertificatesCheckBox.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			boolean trustAllCertificates = trustAllCertificatesCheckBox.getSelection();
			showDecoration(decoration, trustAllCertificates);
			if (trustAllCertificates) {
				decoration.showHoverText(warning);
			}
		}));
	}

	private static void showDecoration(ControlDecoration decoration, boolean show) {
		if (show) {
			decoration.show();
		} else {
			decoration.hide();
		}
	}

	@Override
	protected void formValidationStatusChanged(boolean allValid) {
		// Keeps OK and Validate in step, so a connection check never runs on text the validators
		// rejected.
		getButton(IDialogConstants.OK_ID).setEnabled(allValid);
		validationButton.setEnabled(allValid);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The inherited buttons come first; VALIDATE_BUTTON_ID is CLIENT_ID, which JFace leaves
		// free for custom buttons, so it does not collide with OK_ID or CANCEL_ID.
		super.createButtonsForButtonBar(parent);
		// Create additional validation button in the button bar.
		validationButton = createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Validate must not close the dialog, so it is routed here; every other id, including OK,
		// keeps the default handling that leads to okPressed.
		if (buttonId == VALIDATE_BUTTON_ID) {
			validateConnection();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed() {
		// OK is enabled only after the URL validator managed to build a URI from this text, so
		// URI.create receives parseable input.
		MelnevoServerCredentials credentials = new MelnevoServerCredentials(URI.create(urlText.getText()),
				usernameText.getText(), passwordText.getText(), trustAllCertificatesCheckBox.getSelection());
		result = credentials.withCanonicalUrl();
		super.okPressed();
	}

	private void validateConnection() {
		// Locks the form so the URL cannot change while the check runs; stateChanged compares the
		// reported URI with the text to decide whether the answer belongs to this check.
		setMessage("Validating connection settings...");
		validationButton.setEnabled(false);
		setFormEnabled(false);

		// The check runs on the task executor; its outcome arrives later via the broadcast service
		// as a stateChanged call rather than as a return value.
		taskExecutor.execute(new ServerStateUpdateTask(serviceRegistry,
				new MelnevoServerCredentials(getUrlTextAsUri(), usernameText.getText(), passwordText.getText(),
						trustAllCertificatesCheckBox.getSelection())));
	}

	@Override
	public void stateChanged(URI serverUri, EMelnevoServerState state) {
		// Broadcasts can arrive from any thread, and asyncExec moves the widget updates onto the
		// SWT UI thread.
		getShell().getDisplay().asyncExec(() -> {
			if (validationButton == null || validationButton.isDisposed()) {
				// The validation button is not available (anymore).
				return;
			}
			// The match is exact, so a state for the same server reported with or without a
			// trailing slash is ignored; an unparseable text gives null, which never matches.
			if (!serverUri.equals(getUrlTextAsUri())) {
				// The state is for a different URI -> Do not update the state.
				return;
			}

			// Re-enable all fields.
			validationButton.setEnabled(true);
			setFormEnabled(true);

			if (state == EMelnevoServerState.REACHABLE) {
				setMessage("Successfully connected to server.", IMessageProvider.INFORMATION);
			} else {
				setMessage("Could not connect to server: " + state.getDescription(),
						IMessageProvider.ERROR);
			}
		});
	}

	/**
	 * Returns null instead of throwing so both validateConnection and stateChanged can use it on
	 * whatever text is in the field.
	 */
	private @Nullable URI getUrlTextAsUri() {
		try {
			return new URI(urlText.getText());
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
