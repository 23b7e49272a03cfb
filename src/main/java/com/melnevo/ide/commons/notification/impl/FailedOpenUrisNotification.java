/*
 * Holds the URIs that failed to open and formats them as a single line for the report.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

/** URIs could not be opened in the browser. */
public class FailedOpenUrisNotification implements INotification {

	private final List<URI> failedUris;

	public FailedOpenUrisNotification(List<URI> failedUris) {
		this.failedUris = failedUris;
	}

	/** Returns the URIs, joined with ", ". */
	public String getFailedUrisFormatted() {
		// For URIs x and y the result is "x, y", in list order.
		return failedUris.stream().map(URI::toString).collect(Collectors.joining(", "));
	}
}
