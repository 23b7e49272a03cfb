/*
 * Immutable local location with a file-or-directory flag. Only the two factories create it, and
 * both the URI and the flag take part in equality and hashing, which lets it serve as the key of
 * FetchFindingsTaskCache.
 */
package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.util.net.UriUtils;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Objects;

/** A local file or directory, by its location. */
public class ResourceReference {

	private final URI uri;

	private final boolean isFile;

	private ResourceReference(URI uri, boolean isFile) {
		this.uri = uri;
		this.isFile = isFile;
	}

	/** References the file at the given location. */
	public static ResourceReference forFile(URI uri) {
		return new ResourceReference(uri, true);
	}

	/** References the directory at the given location. Its URI ends in a slash, so names resolve inside it. */
	public static ResourceReference forDirectory(URI uri) {
		return new ResourceReference(UriUtils.ensurePathHasTrailingSlash(uri), false);
	}

	public boolean isFile() {
		return isFile;
	}

	public URI toUri() {
		return uri;
	}

	/** Returns the local path, for messages. */
	public String toDisplayString() {
		// Paths.get needs a file URI, and the resulting string has no trailing separator, even for
		// a directory.
		return Paths.get(uri).toString();
	}

	@Override
	public boolean equals(Object other) {
		// A file reference and a directory reference to the same URI are not equal.
		return other instanceof ResourceReference reference && uri.equals(reference.uri) && isFile == reference.isFile;
	}

	@Override
	public int hashCode() {
		return Objects.hash(uri, isFile);
	}
}
