/*
 * Checks that the registry singleton is an EclipseServiceRegistry that serves a check description
 * store and answers the server manager interface with the Eclipse server manager.
 */
package com.melnevo.ide.eclipse.plugin;

import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.commons.findings.services.impl.CheckDescriptionStoreService;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.eclipse.servers.services.EclipseMelnevoServerManager;

import org.junit.jupiter.api.Test;

class EclipseServiceRegistryTest {

	@Test
	void registryIsTheActivatedComponentWithItsServices() {
		EclipseServiceRegistry registry = assertInstanceOf(EclipseServiceRegistry.class, EclipseServiceRegistry.getInstance());
		// Registered once the workspace is bound.
		assertNotNull(registry.getService(CheckDescriptionStoreService.class));
		assertInstanceOf(EclipseMelnevoServerManager.class, registry.getService(IMelnevoServerManager.class));
	}
}
