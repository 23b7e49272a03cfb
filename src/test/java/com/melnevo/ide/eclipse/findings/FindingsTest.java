/*
 * Integration tests run inside the IDE against a local server process. One saves files in a mapped
 * project and waits for finding markers, checking exclusion, the fallback after the server stops
 * and cache cleanup on project deletion; the other runs FetchFindingsTask directly with a registry
 * that records notifications, checking the reason given for each failing mapping. Helpers create
 * projects and files through the workspace API and read markers back as sorted "message@line"
 * strings.
 */
package com.melnevo.ide.eclipse.findings;

import static com.melnevo.ide.TestUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.commons.client.tasks.FetchFindingsTask;
import com.melnevo.ide.commons.findings.services.impl.FetchFindingsTaskCache;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.*;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.*;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.findings.FindingsMarkerUtils;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.*;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class FindingsTest {

	private final IServiceRegistry registry = EclipseServiceRegistry.getInstance();

	/**
	 * Credentials stored through this shared manager are removed at the end of each test.
	 */
	private final IMelnevoServerManager serverManager = registry.getService(IMelnevoServerManager.class);

	@Test
	void savesShowFindingsAsMarkersUntilTheProjectIsDeleted() throws Exception {
		int port = freePort();
		// The server gets a user:password pair, a project name and a path prefix as arguments.
		Process server = startServer(Map.of(), port, "alice:secret", "proj", "excluded/");
		// The stored URL lacks the trailing slash that the toml's URL has, so the markers below
		// only appear if that difference is tolerated.
		serverManager.storeCredentials(new MelnevoServerCredentials(URI.create("http://localhost:" + port), "alice", "secret", false));
		IProject project = createProject("saved", "server = \"http://localhost:" + port + "/\"\nproject = \"proj\"\n");
		IFile file = createFile(project, "a.txt");
		IFile excluded = createFile(project, "excluded/b.txt");
		save(file, "// TODO one\nx\n// TODO two\n");
		waitFor(() -> markers(file).equals(List.of("// TODO one@1", "// TODO two@3")));
		save(file, "// TODO three\n");
		// The earlier two markers must be gone, not just joined by the new one.
		waitFor(() -> markers(file).equals(List.of("// TODO three@1")));
		save(excluded, "// TODO\n");
		// waitForShell runs on the test thread when the method reference is built; only close runs
		// on the UI thread.
		Display.getDefault().syncExec(waitForShell("Problem During Pre-Commit Analysis")::close);
		// The file under the excluded path gets no markers.
		assertEquals(List.of(), markers(excluded));

		// Stopped and waited for, so the next fetch fails.
		server.destroy();
		server.waitFor();
		// The id tells below whether the marker was created anew rather than left in place.
		long fetched = findMarkers(file).get(0).getId();
		save(file, "none\n");
		// The failed fetch puts up the markers of the last successful one again.
		waitFor(() -> markers(file).equals(List.of("// TODO three@1"))
				&& findMarkers(file).get(0).getId() != fetched);
		ResourceReference reference = ResourceReference.forFile(file.getLocationURI());
		FetchFindingsTaskCache cache = registry.getService(FetchFindingsTaskCache.class);
		// The cache holds one entry for the file.
		assertEquals(1, cache.get(reference).size());
		project.delete(true, null);
		// Deleting the project must empty the cached entry.
		assertTrue(cache.get(reference).isEmpty());
		serverManager.removeCredentials(URI.create("http://localhost:" + port));
	}

	@Test
	void fetchTellsWhyThereAreNoFindings() throws Exception {
		int port = freePort();
		Process server = startServer(Map.of(), port, "alice:secret", "proj");
		URI url = URI.create("http://localhost:" + port + "/");
		serverManager.storeCredentials(new MelnevoServerCredentials(url, "alice", "secret", false));
		List<INotification> reported = new ArrayList<>();
		// Wraps the real registry but answers INotificationService with a recorder that appends to
		// reported.
		IServiceRegistry recording = new IServiceRegistry() {
			@Override
			public <T> T getService(Class<T> type) {
				// A new recorder per lookup, but all write to the same list.
				INotificationService recorder = (cause, severity, notification) -> reported.add(notification);
				return type == INotificationService.class ? type.cast(recorder) : registry.getService(type);
			}
		};
		IProject project = createProject("mapped", null);
		IFile file = createFile(project, "a.txt");
		try {
			// Each row holds .melnevo.toml content, or null for none, and the class of the
			// notification the fetch must raise last; each row leaves its toml for the next to
			// overwrite.
			for (Object[] tomlAndKind : new Object[][] { { null, ResourceNotMelnevoEnabledNotification.class },
					{ "server = ", TomlConfigInvalidNotification.class },
					{ "server = \"http://localhost:1/\"\nproject = \"proj\"", ServerUrlNotFoundNotification.class },
					{ "server = \"" + url + "\"\nproject = \"unknown\"", ProjectNotFoundNotification.class } }) {
				if (tomlAndKind[0] != null) {
					createFile(project, ".melnevo.toml").setContents(stream((String) tomlAndKind[0]), true, false, null);
				}
				// Runs synchronously on the test thread, so the notification is recorded when run
				// returns.
				new FetchFindingsTask(recording, ResourceReference.forFile(file.getLocationURI())).run();
				assertEquals(tomlAndKind[1], reported.get(reported.size() - 1).getClass());
			}
			// With one notification per run, index 2 is the third row's; its alternative is the
			// stored server's URL.
			assertEquals(Optional.of(url), ((ServerUrlNotFoundNotification) reported.get(2)).getAlternativeServerUrl());
			serverManager.enableServer(url, false);
			new FetchFindingsTask(recording, ResourceReference.forFile(file.getLocationURI())).run();
			// The fifth run's notification, with the last row's toml still naming the now disabled
			// server.
			assertEquals(ServerDisabledNotification.class, reported.get(4).getClass());

			// The project's properties, which the Melnevo property page sets, come before the .melnevo.toml.
			IFile nested = createFile(project, "sub/b.txt");
			// Written without a flush, so the mapping service must see the in-memory values.
			new ProjectScope(project).getNode("com.melnevo.ide").put("server", "http://page.test/");
			new ProjectScope(project).getNode("com.melnevo.ide").put("project", "viaPage");
			RemoteResourceReference remote = registry.getService(IResourceMappingService.class)
					.map(ResourceReference.forFile(nested.getLocationURI())).get();
			// The code path is relative to the project, e.g. sub/b.txt.
			assertEquals(List.of("viaPage", "sub/b.txt"), List.of(remote.getMelnevoProject(), remote.getCodePath()));
		} finally {
			// Runs even when an assertion fails, stopping the server and removing its credentials
			// and the project.
			server.destroy();
			serverManager.removeCredentials(url);
			project.delete(true, null);
		}
	}

	private static IProject createProject(String name, String toml) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A project must exist and be open before files can be created in it.
		project.create(null);
		project.open(null);
		if (toml != null) {
			project.getFile(".melnevo.toml").create(stream(toml), true, null);
		}
		return project;
	}

	private static IFile createFile(IProject project, String path) throws CoreException {
		IFile file = project.getFile(path);
		// Only the direct parent folder is created, so a path may add one new folder level, as
		// excluded/b.txt does.
		if (!file.getParent().exists()) {
			project.getFolder(file.getParent().getProjectRelativePath()).create(true, true, null);
		}
		// An existing file keeps its content.
		if (!file.exists()) {
			file.create(stream(""), true, null);
		}
		return file;
	}

	private static void save(IFile file, String content) throws CoreException {
		// Forced, with no local history kept.
		file.setContents(stream(content), true, false, null);
	}

	private static ByteArrayInputStream stream(String content) {
		// Encoded with the platform's default charset.
		return new ByteArrayInputStream(content.getBytes());
	}

	private static List<String> markers(IResource resource) {
		// Sorted so that assertions don't depend on marker order.
		return findMarkers(resource).stream()
				.map(marker -> marker.getAttribute(IMarker.MESSAGE, "") + "@" + marker.getAttribute(IMarker.LINE_NUMBER, 0))
				.sorted().toList();
	}

	private static List<IMarker> findMarkers(IResource resource) {
		try {
			// false matches this exact type only; depth 0 means markers on the resource itself.
			return List.of(resource.findMarkers(FindingsMarkerUtils.MARKER_TYPE, false, 0));
		} catch (CoreException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
