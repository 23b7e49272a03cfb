/*
 * Resolves a local file to a server file by searching its ancestor folders, nearest first, for a
 * .melnevo.toml. The first one found decides even when it is invalid, and no folder above it is
 * tried.
 */
package com.melnevo.ide.commons.mappings.services.impl;

import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.moandjiezana.toml.Toml;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Maps a file through the nearest {@code .melnevo.toml} up its path, which holds {@code server = "URL"} and
 * {@code project = "ID"}. The code path is the file's path relative to the folder of that file, with slashes.
 */
public class MelnevoTomlResourceMappingService implements IResourceMappingService {

	@Override
	public Optional<RemoteResourceReference> map(ResourceReference resource) throws IOException {
		Path file = Paths.get(resource.toUri());
		for (Path directory = file.getParent(); directory != null; directory = directory.getParent()) {
			Path config = directory.resolve(".melnevo.toml");
			// A directory, or a missing entry, named .melnevo.toml is skipped.
			if (!Files.isRegularFile(config)) {
				continue;
			}
			try {
				Toml toml = new Toml().read(config.toFile());
				String server = toml.getString("server");
				String project = toml.getString("project");
				// A file that sets only one of the two keys fails; a config higher up never
				// supplies the missing key.
				if (server == null || project == null) {
					throw new IOException(config + " must set both server and project.");
				}
				// Example: /w/app/.melnevo.toml and /w/app/src/Main.java give code path
				// src/Main.java; on Windows src\Main.java is rewritten with a slash.
				return Optional.of(new RemoteResourceReference(URI.create(server), project,
						directory.relativize(file).toString().replace('\\', '/')));
			} catch (IllegalStateException | IllegalArgumentException ex) {
				// toml4j reports syntax errors, and URI.create malformed URLs, as unchecked exceptions.
				throw new IOException(config + ": " + ex.getMessage(), ex);
			}
		}
		return Optional.empty();
	}
}
