/*
 * Queues work on the UI thread and hands it the display that runs it.
 */
package com.melnevo.ide.eclipse.util.swt;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/** Helpers for the UI thread. */
public class DisplayUtils {

	/** Runs the operation later on the UI thread, with its display. */
	public static void asyncExec(Consumer<Display> operation) {
		Display display = Display.getDefault();
		// asyncExec returns at once; the captured display is passed in so the operation needn't
		// look it up.
		display.asyncExec(() -> operation.accept(display));
	}
}
