/*
 * Builds a toggle message dialog with a single OK button and a wrapping link under the message,
 * then opens it. The static open method sets the shell style, preference store and key before
 * opening, and returns the dialog so its toggle state and return code can be read afterwards. The
 * link's text and listener wait in fields until the dialog builds its custom area.
 */
package com.melnevo.ide.eclipse.util.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/** A {@link MessageDialogWithToggle} with a link under the message. */
public class MessageDialogWithLinkAndToggle extends MessageDialogWithToggle {

	private final String linkText;

	private final SelectionListener linkListener;

	private MessageDialogWithLinkAndToggle(Shell parentShell, String title, String message, int kind,
			String toggleMessage, boolean toggleState, String linkText, SelectionListener linkListener) {
		// No title image; OK is the only button and, at index 0, also the default one.
		super(parentShell, title, null, message, kind, new String[] { IDialogConstants.OK_LABEL }, 0, toggleMessage,
				toggleState);
		this.linkText = linkText;
		this.linkListener = linkListener;
	}

	/**
	 * Opens the dialog as {@link MessageDialogWithToggle#open} does: with OK checked, the toggle's state is stored
	 * under the key. The link text marks the link with {@code <a>}.
	 */
	public static MessageDialogWithLinkAndToggle open(int kind, Shell parent, String title, String message, int style,
			String toggleMessage, boolean toggleState, IPreferenceStore store, String key, String linkText,
			SelectionListener linkListener) {
		MessageDialogWithLinkAndToggle dialog = new MessageDialogWithLinkAndToggle(parent, title, message, kind,
				toggleMessage, toggleState, linkText, linkListener);
		// Only the SHEET bit of the caller's style is added; any other bits in style are dropped.
		dialog.setShellStyle(dialog.getShellStyle() | (style & SWT.SHEET));
		dialog.setPrefStore(store);
		dialog.setPrefKey(key);
		// Store and key are set before this, so they are in place when the dialog stores the
		// toggle.
		dialog.open();
		return dialog;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// SWT.WRAP lets long link text break over lines; the listener fires when a part inside <a>
		// tags is clicked.
		Link link = new Link(parent, SWT.WRAP);
		link.setText(linkText);
		link.addSelectionListener(linkListener);
		return link;
	}
}
