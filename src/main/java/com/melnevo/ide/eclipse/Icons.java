package com.melnevo.ide.eclipse;

import org.eclipse.jface.resource.ImageDescriptor;

/** The plug-in's images. */
public class Icons {

	/** The Melnevo icon of notification popups. */
	public static final ImageDescriptor MELNEVO_NOTIFICATION_ICON = ImageDescriptor.createFromFile(Icons.class,
			"/icons/melnevo.png");
}
