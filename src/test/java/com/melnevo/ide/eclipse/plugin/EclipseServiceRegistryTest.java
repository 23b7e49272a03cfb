package com.melnevo.ide.eclipse.plugin;

import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.services.impl.CheckDescriptionStoreService;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.eclipse.notification.services.EclipseNotificationService;
import com.melnevo.ide.eclipse.servers.services.EclipseMelnevoServerManager;

import org.junit.jupiter.api.Test;

class EclipseServiceRegistryTest {

	@Test
	void registryIsTheActivatedComponentWithItsServices() {
		EclipseServiceRegistry registry = assertInstanceOf(EclipseServiceRegistry.class,
				EclipseServiceRegistry.getInstance());
		assertSame(registry, EclipseServiceRegistry.getInstance());
		// Registered only once the workspace is bound.
		assertNotNull(registry.getService(CheckDescriptionStoreService.class));
		assertInstanceOf(EclipseNotificationService.class, registry.getService(INotificationService.class));
		assertInstanceOf(EclipseMelnevoServerManager.class, registry.getService(IMelnevoServerManager.class));
		assertNotNull(registry.getService(IMelnevoConnectorService.class));
		assertNotNull(registry.getService(IFindingFetchStateService.class));
	}
}
