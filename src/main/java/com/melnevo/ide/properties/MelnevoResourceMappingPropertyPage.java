/*
 * Edits two per-project values, a server URL and a project name, kept in the project-scope
 * preference node that EclipseResourceMappingService names. createContents fills the fields from
 * that node, and performOk writes the trimmed text back and flushes the node. Both go through
 * getProperties, which builds a fresh project scope for the page's element each time.
 */
package com.melnevo.ide.properties;

import com.melnevo.ide.eclipse.mappings.services.EclipseResourceMappingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Project property page that maps the project to a Melnevo server and project, for projects without a
 * {@code .melnevo.toml}. {@link EclipseResourceMappingService} reads the mapping.
 */
public class MelnevoResourceMappingPropertyPage extends PropertyPage {

	private Text serverText;

	private Text projectText;

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		IEclipsePreferences properties = getProperties();
		// A missing key shows as an empty field.
		serverText = addField(composite, "Server URL:", properties.get(EclipseResourceMappingService.SERVER, ""));
		projectText = addField(composite, "Melnevo project:", properties.get(EclipseResourceMappingService.PROJECT, ""));
		return composite;
	}

	private static Text addField(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setText(value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	@Override
	public boolean performOk() {
		IEclipsePreferences properties = getProperties();
		properties.put(EclipseResourceMappingService.SERVER, serverText.getText().trim());
		properties.put(EclipseResourceMappingService.PROJECT, projectText.getText().trim());
		try {
			// Flushing writes the node to its backing store; without it the values would live only
			// in memory.
			properties.flush();
			return true;
		} catch (BackingStoreException ex) {
			// Returning false keeps the property dialog open with the error shown.
			setErrorMessage(ex.getMessage());
			return false;
		}
	}

	private IEclipsePreferences getProperties() {
		// The page's element must adapt to IProject for the scope to be built.
		return new ProjectScope(getElement().getAdapter(IProject.class))
				.getNode(EclipseResourceMappingService.PREFERENCES_NODE);
	}
}
