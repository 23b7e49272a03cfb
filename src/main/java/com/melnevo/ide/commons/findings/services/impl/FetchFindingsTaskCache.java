/*
 * Thread-safe map from a file reference to its last fetched findings. FetchFindingsTask writes it
 * on success and reads it on failure, and removeAllUnder drops a whole directory tree at once.
 */
package com.melnevo.ide.commons.findings.services.impl;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.model.ResourceReference;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per file, the findings of the last successful fetch. A save is a pre-commit, so these are the findings of the
 * previous commit, which are shown when a fetch fails.
 */
public class FetchFindingsTaskCache {

	/**
	 * ConcurrentHashMap rejects null keys and values, so put needs a non-null file and a non-null
	 * list.
	 */
	private final Map<ResourceReference, List<Finding>> findings = new ConcurrentHashMap<>();

	/** Keeps the fetched findings of the file. */
	public void put(ResourceReference file, List<Finding> fetchedFindings) {
		findings.put(file, fetchedFindings);
	}

	/** Returns the findings last fetched for the file, or none. */
	public List<Finding> get(ResourceReference file) {
		// An unknown file yields an empty, unmodifiable list rather than null.
		return findings.getOrDefault(file, List.of());
	}

	/** Drops the findings of every file under the location. */
	public void removeAllUnder(URI location) {
		// Compared as paths, because the same location may be written as file:/ or file:///.
		Path directory = Paths.get(location);
		// startsWith compares whole name elements: removing under /w/app drops /w/app/A.java but
		// keeps /w/apple/A.java.
		findings.keySet().removeIf(file -> Paths.get(file.toUri()).startsWith(directory));
	}
}
