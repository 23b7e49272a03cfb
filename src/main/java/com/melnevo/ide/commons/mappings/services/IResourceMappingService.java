package com.melnevo.ide.commons.mappings.services;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

import java.io.IOException;
import java.util.Optional;

/** Maps local files to files of a project on a Melnevo server. */
public interface IResourceMappingService {

	/** Returns the file on the server, or empty when the file is not mapped; throws when its configuration is invalid. */
	Optional<RemoteResourceReference> map(ResourceReference resource) throws IOException;
}
