/*
 * Runs one fetch for one local file. It maps the file to a server file, checks that the server has
 * credentials and is enabled, and sends the file's saved text as a pre-commit; it then caches the
 * findings and broadcasts them. Each failing step returns a notification instead of throwing. run
 * turns that notification into a failure report, carrying the cached findings of the last success,
 * and into an indirect error for the user. The task keeps no state beyond its two fields and looks
 * every service up in the registry on each use.
 */
package com.melnevo.ide.commons.client.tasks;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.FindingsFetchFailure;
import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.services.impl.FetchFindingsTaskCache;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.*;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import javax.net.ssl.SSLException;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Fetches a saved file's pre-commit findings from its Melnevo server and reports them. When that fails, it reports
 * the previous commit's findings and tells the user why.
 */
public class FetchFindingsTask implements Runnable {

	private final IServiceRegistry serviceRegistry;

	private final ResourceReference resource;

	public FetchFindingsTask(IServiceRegistry serviceRegistry, ResourceReference resource) {
		this.serviceRegistry = serviceRegistry;
		this.resource = resource;
	}

	@Override
	public void run() {
		// fetch returns null exactly when the findings were fetched and already reported as a
		// success.
		INotification problem = fetch();
		if (problem != null) {
			// The cache still holds the findings of the last successful fetch, or an empty list
			// when there was none, because the failure path never writes to it.
			serviceRegistry.getService(IFindingFetchStateService.class).reportFailure(resource,
					new FindingsFetchFailure(serviceRegistry.getService(FetchFindingsTaskCache.class).get(resource)));
			// The user saved a file and did not ask for the fetch, so the cause is indirect.
			serviceRegistry.getService(INotificationService.class).reportNotification(ENotificationCause.INDIRECT,
					ENotificationSeverity.ERROR, problem);
		}
	}

	/** Fetches and reports the findings, or returns what tells the user why that failed. */
	private @Nullable INotification fetch() {
		RemoteResourceReference remoteResource;
		try {
			// An invalid configuration is reported apart from a file that has no mapping at all.
			Optional<RemoteResourceReference> mapping = serviceRegistry.getService(IResourceMappingService.class)
					.map(resource);
			if (mapping.isEmpty()) {
				return new ResourceNotMelnevoEnabledNotification(resource);
			}
			remoteResource = mapping.get();
		} catch (IOException ex) {
			return new TomlConfigInvalidNotification(ex.getMessage());
		}

		URI serverUrl = remoteResource.getServerUrl();
		IMelnevoServerManager serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
		Optional<MelnevoServerCredentials> credentials = serverManager.getCredentials(serverUrl);
		if (credentials.isEmpty()) {
			// A server on the same host is most likely the one that was meant.
			return new ServerUrlNotFoundNotification(serverUrl, serverManager.getAllServerUrls().stream()
					.filter(url -> Objects.equals(url.getHost(), serverUrl.getHost())).findFirst());
		}
		// A server that has credentials but is disabled is reported and not contacted.
		if (!serverManager.isServerEnabled(serverUrl)) {
			return new ServerDisabledNotification(serverUrl);
		}

		try {
			// The file is read from disk, so the server analyses the text as it was saved.
			FindingsFetchSuccess success = serviceRegistry.getService(IMelnevoConnectorService.class)
					.fetchPreCommitFindings(credentials.get(), remoteResource,
							Files.readString(Paths.get(resource.toUri())));
			// The cache is updated before listeners hear of the success, so a later failure for
			// this file falls back to these findings.
			serviceRegistry.getService(FetchFindingsTaskCache.class).put(resource, success.getFindings());
			serviceRegistry.getService(IFindingFetchStateService.class).reportSuccess(resource, success);
			return null;
		} catch (FileNotFoundException ex) {
			return new ProjectNotFoundNotification(serverUrl, remoteResource.getMelnevoProject());
		} catch (SSLException ex) {
			return new SslCertificateProblemNotification(
					"Cannot connect securely to Melnevo server " + serverUrl + ": " + ex.getMessage());
		} catch (IOException ex) {
			// Any other IOException, from the read or from the request, ends here, with the server
			// named in the message.
			return new ConnectionFailureNotification(
					"Cannot fetch findings from Melnevo server " + serverUrl + ": " + ex.getMessage());
		}
	}
}
