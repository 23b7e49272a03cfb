/*
 * Builds a title-area dialog whose body is a two-column grid that the subclass fills in
 * createFields, through addText and addCheckBox. Each text field is registered with its validator
 * in insertion order; every edit re-runs all validators, shows the first error as the error
 * message and reports overall validity to the subclass. Validation first runs once the button bar
 * exists, so the subclass's callback can reach its buttons.
 */
package org.conqat.ide.commons.ui.dialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A {@link TitleAreaDialog} with a form of labeled fields. The text fields are checked on every change, and the
 * first field's error is shown in the title area.
 */
public abstract class FormInputDialog extends TitleAreaDialog {

	private final String shellTitle;

	private final String title;

	private final String message;

	/**
	 * LinkedHashMap keeps the fields in the order added, which decides whose error is shown.
	 */
	private final Map<Text, TextValidatorBase> validators = new LinkedHashMap<>();

	/**
	 * Null until createDialogArea, so addText, addCheckBox and setFormEnabled work only from
	 * createFields on.
	 */
	private Composite formGrid;

	protected FormInputDialog(Shell parentShell, String shellTitle, String title, String message) {
		super(parentShell);
		this.shellTitle = shellTitle;
		this.title = title;
		this.message = message;
	}

	/** Adds the form's fields to the two-column grid. */
	protected abstract void createFields(Composite formGrid);

	/** Called with whether all fields are valid, on every change and once the button bar exists. */
	protected abstract void formValidationStatusChanged(boolean allValid);

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(shellTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(title);
		setMessage(message);
		formGrid = new Composite(area, SWT.NONE);
		// The left margin leaves room for decorations of the fields.
		GridLayoutFactory.swtDefaults().numColumns(2).extendedMargins(8, 0, 0, 0).applyTo(formGrid);
		formGrid.setLayoutData(new GridData(GridData.FILL_BOTH));
		createFields(formGrid);
		return area;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// Runs after the dialog area, so every field and validator exists; run any earlier, the
		// subclass callback would come before its buttons.
		validateForm();
		return buttonBar;
	}

	/** Adds a labeled text field with the initial text and SWT style, checked by the validator. */
	protected Text addText(String label, String initial, int style, TextValidatorBase validator) {
		new Label(formGrid, SWT.NONE).setText(label);
		Text text = new Text(formGrid, SWT.BORDER | style);
		text.setText(initial);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		validators.put(text, validator);
		// setText comes before this listener, so the initial text triggers no check; the first one
		// happens in createButtonBar.
		text.addModifyListener(event -> validateForm());
		return text;
	}

	/** Adds a check box across both columns. */
	protected Button addCheckBox(String label, boolean initial) {
		Button checkBox = new Button(formGrid, SWT.CHECK);
		checkBox.setText(label);
		checkBox.setSelection(initial);
		// Spanning both columns keeps the label and field pairs of later rows aligned.
		checkBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		return checkBox;
	}

	/** Enables or disables all fields. */
	protected void setFormEnabled(boolean enabled) {
		// Labels are children too, so they are disabled along with the fields.
		for (Control field : formGrid.getChildren()) {
			field.setEnabled(enabled);
		}
	}

	private void validateForm() {
		// Validators run in order; e.g. with field A valid, B failing with "Name missing" and C
		// with "Bad port", only "Name missing" is shown and allValid is false. Check boxes aren't
		// validated.
		String error = validators.entrySet().stream().map(entry -> entry.getValue().validate(entry.getKey().getText()))
				.filter(Objects::nonNull).findFirst().orElse(null);
		// A null error clears any message shown before.
		setErrorMessage(error);
		formValidationStatusChanged(error == null);
	}

	/** Checks the text of a field. */
	public abstract static class TextValidatorBase {

		/** Returns null when the text is valid, and else the error to show. */
		protected abstract String validate(String text);
	}
}
