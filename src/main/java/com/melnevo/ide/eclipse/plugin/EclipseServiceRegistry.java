/*
 * Builds the plugin's service registry as an immediate OSGi component. The constructor registers
 * every service that needs no workspace, and some of them look up services registered before them.
 * When the mandatory workspace reference is bound, file save and delete listeners are attached,
 * and the check description store is registered. The finding fetch state service carries a
 * listener that replaces problem markers on the matching workspace files or folders after each
 * fetch. Other code reaches the registry through a static lookup against the OSGi bundle context.
 */
package com.melnevo.ide.eclipse.plugin;

import com.melnevo.ide.commons.findings.FindingsFetchFailure;
import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.findings.services.IFindingsListener;
import com.melnevo.ide.commons.findings.services.impl.CheckDescriptionStoreService;
import com.melnevo.ide.commons.findings.services.impl.FetchFindingsTaskCache;
import com.melnevo.ide.commons.findings.services.impl.FindingFetchStateService;
import com.melnevo.ide.commons.mappings.services.impl.MelnevoTomlResourceMappingService;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.impl.InMemoryServerPropertiesCache;
import com.melnevo.ide.commons.servers.services.impl.JvmTrustedCertificatesService;
import com.melnevo.ide.commons.servers.services.impl.MultiTrustedCertificatesService;
import com.melnevo.ide.commons.servers.services.impl.NoProxyCredentialsService;
import com.melnevo.ide.commons.servers.services.impl.OsTrustedCertificatesService;
import com.melnevo.ide.commons.servers.services.impl.ServerStateBroadcastService;
import com.melnevo.ide.commons.vcs.services.GenericSupportedCheckouts;
import com.melnevo.ide.commons.vcs.services.impl.CheckoutFactoryImpl;
import com.melnevo.ide.eclipse.browser.services.EclipseWebBrowserService;
import com.melnevo.ide.eclipse.client.services.EclipseMelnevoConnectorService;
import com.melnevo.ide.eclipse.findings.FileDeleteListener;
import com.melnevo.ide.eclipse.findings.FileSaveListener;
import com.melnevo.ide.eclipse.mappings.services.EclipseResourceMappingService;
import com.melnevo.ide.eclipse.notification.services.EclipseNotificationService;
import com.melnevo.ide.eclipse.plugin.services.EclipseResourceResolutionService;
import com.melnevo.ide.eclipse.plugin.services.EclipseTaskExecutor;
import com.melnevo.ide.eclipse.servers.services.EclipseMelnevoServerManager;
import com.melnevo.ide.eclipse.services.LegacyNotificationBridge;
import com.melnevo.ide.eclipse.vcs.services.EclipseSupportedCheckouts;
import com.melnevo.ide.findings.FindingsMarkerUtils;

import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Eclipse-specific service registry. Registers every service from
 * melnevo-commons (see {@link ServiceRegistry}) as well as every
 * Eclipse-specific service implementation available under the id
 * {@link IServiceRegistry}.
 */
@Component(name = "com.melnevo.ide.eclipse.components.serviceRegistry", service = IServiceRegistry.class, immediate = true)
public class EclipseServiceRegistry extends ServiceRegistry {

	/**
	 * Registers all services that do not depend on the workspace.
	 */
	public EclipseServiceRegistry() {
		// Created up front because the finding fetch state service reports to it.
		INotificationService notificationService = new EclipseNotificationService();

		registerService(new EclipseResourceResolutionService());
		registerService(notificationService);
		registerService(new EclipseTaskExecutor());
		registerService(new EclipseWebBrowserService());
		// The checkout factory is given one generic Git kind and two Eclipse-specific Subversion
		// kinds, and these are the checkouts it can handle.
		registerService(new CheckoutFactoryImpl(GenericSupportedCheckouts.GENERIC_GIT,
				EclipseSupportedCheckouts.SUBCLIPSE, EclipseSupportedCheckouts.SUBVERSIVE));
		registerService(new EclipseMelnevoServerManager());
		registerService(new InMemoryServerPropertiesCache());
		registerService(new ServerStateBroadcastService());
		// Certificate trust combines the JVM's trust store with the operating system's store.
		registerService(new MultiTrustedCertificatesService(new JvmTrustedCertificatesService(),
				new OsTrustedCertificatesService()));
		registerService(new NoProxyCredentialsService());
		// The connector is built from the broadcast service looked up here, so this registration
		// must stay after the one that registers ServerStateBroadcastService.
		registerService(new EclipseMelnevoConnectorService(getService(IServerStateBroadcastService.class)));
		registerService(new EclipseResourceMappingService(new MelnevoTomlResourceMappingService()));

		registerService(new FetchFindingsTaskCache());
		// Uses the same notification service instance that was registered above, so the bridge and
		// the rest of the registry report through one service.
		registerService(createFindingFetchStateService(notificationService));
	}

	/**
	 * Adds resource listeners for file changes to the bound workspace and registers
	 * the check description store.
	 */
	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	public void bindWorkspace(IWorkspace workspace) {
		// POST_CHANGE events arrive after a change has been applied to the workspace. The listener
		// receives this registry so it can look up services when an event comes in.
		workspace.addResourceChangeListener(new FileSaveListener(this), IResourceChangeEvent.POST_CHANGE);
		// PRE_DELETE events arrive before a resource is removed, while it can still be inspected.
		workspace.addResourceChangeListener(new FileDeleteListener(this), IResourceChangeEvent.PRE_DELETE);

		// Registered only here, so the check description store is absent from the registry until
		// the workspace has been bound.
		registerService(new CheckDescriptionStoreService());
	}

	/**
	 * Creates the {@link FindingFetchStateService}, attaches the listener that
	 * renders findings as problem markers and registers it with the legacy
	 * notification bridge.
	 */
	private static FindingFetchStateService createFindingFetchStateService(INotificationService notificationService) {
		FindingFetchStateService service = new FindingFetchStateService();

		// Every fetch result, whether success or failure, reaches this listener and updates the
		// problem markers.
		service.addListener(new IdeFindingsToMarkersListener());

		// Forwards fetch results to the notification service.
		LegacyNotificationBridge.register(service, notificationService);

		return service;
	}

	/**
	 * Listens to fetch results and renders the relevant findings as problem markers
	 * on the files (or directories) they refer to. On failure, markers for the
	 * previous commit's findings are shown.
	 */
	private static final class IdeFindingsToMarkersListener implements IFindingsListener {
		@Override
		public void onFindingsFetchSucceeded(ResourceReference fetchResource, FindingsFetchSuccess fetchResult) {
			getIdeResources(fetchResource).forEach(ideResource -> {
				// Existing markers are removed first, so markers from an earlier fetch do not pile
				// up next to the new ones.
				FindingsMarkerUtils.removeAllMarkers(ideResource);
				// Every finding in the result is passed, and the resource decides where markers
				// are placed.
				FindingsMarkerUtils.createMarkers(fetchResult.getFindings(), ideResource);
			});
		}

		@Override
		public void onFindingsFetchFailed(ResourceReference fetchResource, FindingsFetchFailure fetchResult) {
			getIdeResources(fetchResource).forEach(ideResource -> {
				FindingsMarkerUtils.removeAllMarkers(ideResource);
				// When the fetch fails, the findings of the previous commit are shown instead of
				// leaving the resource without markers.
				FindingsMarkerUtils.createMarkers(fetchResult.getFindingsOfPreviousCommit(), ideResource);
			});
		}

		/**
		 * Maps a {@link ResourceReference} back to the IDE files or containers it
		 * points to.
		 */
		private static Stream<IResource> getIdeResources(
				ResourceReference fetchResource) {
			// The workspace is read from ResourcesPlugin on each call, because this static nested
			// listener holds no workspace reference of its own.
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			// One file-system location can map to several workspace resources, so a stream is
			// returned. A location outside the workspace yields an empty array, and then no
			// markers are touched.
			return fetchResource.isFile()
					? Arrays.stream(workspaceRoot.findFilesForLocationURI(fetchResource.toUri()))
					: Arrays.stream(workspaceRoot.findContainersForLocationURI(fetchResource.toUri()));
		}
	}

	/**
	 * Resolves the registry through the OSGi service registry, so callers get the instance that
	 * the component runtime created and bound rather than a new one.
	 */
	public static IServiceRegistry getInstance() {
		BundleContext context = FrameworkUtil.getBundle(EclipseServiceRegistry.class).getBundleContext();
		ServiceReference<IServiceRegistry> reference = context.getServiceReference(IServiceRegistry.class);
		return context.getService(reference);
	}

}
