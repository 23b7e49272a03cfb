/*
 * Static helpers that add a slash to a URI's raw path; they are used to compare server URLs and to
 * make them canonical before request paths are resolved against them.
 */
package com.melnevo.ide.commons.util.net;

import java.net.URI;

/** Helpers for {@link URI}s. */
public class UriUtils {

	/** Returns whether the URIs are equal once both paths end in a slash. */
	public static boolean equalsIgnoringTrailingSlash(URI first, URI second) {
		return ensurePathHasTrailingSlash(first).equals(ensurePathHasTrailingSlash(second));
	}

	/** Returns the URI with a slash appended to its path, unless the path already ends in one. */
	public static URI ensurePathHasTrailingSlash(URI uri) {
		String path = uri.getRawPath();
		if (path == null || path.endsWith("/")) {
			return uri;
		}
		// The path is followed only by the query and the fragment, so the slash goes before them.
		String suffix = (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
				+ (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment());
		String text = uri.toString();
		return URI.create(text.substring(0, text.length() - suffix.length()) + "/" + suffix);
	}
}
