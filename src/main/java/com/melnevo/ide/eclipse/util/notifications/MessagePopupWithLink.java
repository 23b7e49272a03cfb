/*
 * Extends MessagePopup by appending a clickable link below the message label. The icon is always
 * null, so the shell image falls back to the stock error or warning image for the kind.
 */
package com.melnevo.ide.eclipse.util.notifications;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;

/** A {@link MessagePopup} with a link under the message and the dialog image for its kind. */
public class MessagePopupWithLink extends MessagePopup {

	private final String linkText;

	private final SelectionListener linkListener;

	private MessagePopupWithLink(int kind, Display display, String title, String message, String linkText,
			SelectionListener linkListener) {
		// With a null icon, getPopupShellImage picks the image from the kind.
		super(kind, display, null, title, message);
		this.linkText = linkText;
		this.linkListener = linkListener;
	}

	/** Shows the popup. The kind is a {@link MessageDialog} kind; the link text marks the link with {@code <a>}. */
	public static void show(int kind, Display display, String title, String message, String linkText,
			SelectionListener linkListener) {
		new MessagePopupWithLink(kind, display, title, message, linkText, linkListener).open();
	}

	@Override
	protected void createContentArea(Composite parent) {
		// The parent's label is created first, so the link lands beneath it.
		super.createContentArea(parent);
		Link link = new Link(parent, SWT.WRAP);
		link.setText(linkText);
		// The listener runs when a part of the link text inside <a> tags is clicked.
		link.addSelectionListener(linkListener);
	}
}
