/*
 * Shows a notification popup: the title goes to the popup's title bar, the message into a wrapping
 * label, and the shell image is either the given icon or, without one, a stock error or warning
 * image chosen from the kind. Subclasses reuse the protected constructor and extend the content
 * area.
 */
package com.melnevo.ide.eclipse.util.notifications;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/** A notification popup with a title and a message, which closes by itself. */
public class MessagePopup extends AbstractNotificationPopup {

	/**
	 * Read only when there is no icon, to pick the stock image.
	 */
	private final int kind;

	private final @Nullable ImageDescriptor icon;

	private final String title;

	private final String message;

	/**
	 * Protected so that subclasses such as MessagePopupWithLink can pass a null icon.
	 */
	protected MessagePopup(int kind, Display display, @Nullable ImageDescriptor icon, String title, String message) {
		super(display);
		this.kind = kind;
		this.icon = icon;
		this.title = title;
		this.message = message;
	}

	/** Shows a popup with the icon. The kind is a {@link MessageDialog} kind, WARNING or ERROR. */
	public static void show(int kind, Display display, ImageDescriptor icon, String title, String message) {
		new MessagePopup(kind, display, icon, title, message).open();
	}

	@Override
	protected String getPopupShellTitle() {
		return title;
	}

	/** Returns the icon, or without one the dialog image for the kind. */
	@Override
	protected Image getPopupShellImage(int maximumHeight) {
		if (icon != null) {
			// The popup's resource manager disposes of the image with the popup.
			return resources.create(icon);
		}
		// Any kind other than ERROR gets the warning image, e.g. INFORMATION shows the warning
		// image. This is a shared registry image, so nothing is created that the popup would have
		// to dispose.
		return JFaceResources.getImage(kind == MessageDialog.ERROR ? Dialog.DLG_IMG_MESSAGE_ERROR : Dialog.DLG_IMG_MESSAGE_WARNING);
	}

	@Override
	protected void createContentArea(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(message);
		// Filling horizontally and grabbing the spare width makes the label wrap at the popup's
		// width instead of widening it.
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}
}
