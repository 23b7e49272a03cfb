/*
 * Lists the server manager's URLs in a check list and writes every user action straight back to
 * that manager. Toggling a check enables or disables the server, and the Add, Edit and Remove
 * buttons open dialogs or remove entries, after which the list is reloaded from the manager. The
 * manager is fetched in init, which the workbench calls before createContents, and both the check
 * state provider and the buttons rely on that order. Check states are read from the manager on
 * each refresh, never kept in the page.
 */
package com.melnevo.ide.prefs;

import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.util.net.UriUtils;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;

import java.net.URI;
import java.util.Optional;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that lists the configured Melnevo servers, checked when enabled, and adds, edits and removes
 * them through the {@link ServerDetailsDialog}. Every change is stored at once.
 */
public class IndexServerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private IMelnevoServerManager serverManager;

	private CheckboxTableViewer serversViewer;

	@Override
	public void init(IWorkbench workbench) {
		serverManager = EclipseServiceRegistry.getInstance().getService(IMelnevoServerManager.class);
		// Defaults and Apply are hidden because nothing waits to be applied.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// SINGLE selection means the first selected element is the only one.
		serversViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		serversViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The input is the manager's collection of URIs, so each element, and each cast below, is
		// a URI.
		serversViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The plain LabelProvider shows each URI's toString.
		serversViewer.setLabelProvider(new LabelProvider());
		serversViewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object serverUrl) {
				return serverManager.isServerEnabled((URI) serverUrl);
			}

			@Override
			public boolean isGrayed(Object serverUrl) {
				return false;
			}
		});
		// The enabled state is stored the moment the box is clicked; the viewer already shows the
		// new check, so no refresh follows.
		serversViewer.addCheckStateListener(event -> serverManager.enableServer((URI) event.getElement(), event.getChecked()));

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// The dialog gets all current URLs; Cancel yields an empty Optional and nothing is stored.
		addButton(buttons, "Add...", () -> ServerDetailsDialog
				.openForNewCredentials(getShell(), serverManager.getAllServerUrls()).ifPresent(serverManager::storeCredentials));
		// Nothing opens when no row is selected or the manager has no credentials for the selected
		// URL.
		addButton(buttons, "Edit...", () -> getSelectedServer().flatMap(serverManager::getCredentials)
				.ifPresent(existing -> ServerDetailsDialog.openForEditing(getShell(), existing, serverManager.getAllServerUrls())
						.ifPresent(edited -> {
							// A changed URL is a new entry, so the old one goes.
							if (!UriUtils.equalsIgnoringTrailingSlash(existing.getServerUrl(), edited.getServerUrl())) {
								serverManager.removeCredentials(existing.getServerUrl());
							}
							serverManager.storeCredentials(edited);
						})));
		// With no selection nothing is removed.
		addButton(buttons, "Remove", () -> getSelectedServer().ifPresent(serverManager::removeCredentials));
		serversViewer.setInput(serverManager.getAllServerUrls());
		return composite;
	}

	/** Adds a button that runs the action and then shows the servers anew. */
	private void addButton(Composite parent, String label, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			action.run();
			// The list is reloaded even when the action changed nothing, e.g. after Cancel.
			serversViewer.setInput(serverManager.getAllServerUrls());
		}));
	}

	private Optional<URI> getSelectedServer() {
		// With nothing selected getFirstElement is null, which gives an empty Optional.
		return Optional.ofNullable((URI) serversViewer.getStructuredSelection().getFirstElement());
	}
}
