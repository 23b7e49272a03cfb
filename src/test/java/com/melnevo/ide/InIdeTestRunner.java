/*
 * Runs on workbench startup: finds the tests bundle, loads each class named in its Test-Cases
 * header through this bundle, runs them on the JUnit Jupiter engine, prints failures and a
 * pass/fail count, then closes the workbench. The result becomes exit code 0 or 1, written into
 * the eclipse.exitcode property as the framework stops, with System.exit as the fallback when the
 * workbench won't close.
 */
package com.melnevo.ide;

import java.io.PrintWriter;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.core.*;
import org.junit.platform.launcher.listeners.*;
import org.osgi.framework.*;

/**
 * Runs the fragment's Test-Cases once the IDE is up, prints "N passed, N failed" and closes the IDE, which exits
 * with 1 when a test failed or none ran.
 */
public class InIdeTestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		// Starts at 1 so that any throw before the summary leads to exit code 1.
		long failed = 1;
		try {
			Bundle plugin = FrameworkUtil.getBundle(InIdeTestRunner.class);
			// get() throws when no such bundle is installed; the catch below reports that as one
			// failure.
			Bundle tests = Stream.of(plugin.getBundleContext().getBundles())
					.filter(bundle -> "com.melnevo.ide.tests".equals(bundle.getSymbolicName())).findFirst().get();
			LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
			for (String testCase : tests.getHeaders().get("Test-Cases").split(",")) {
				// Classes load through this bundle, so the tests bundle's classes must be visible
				// to it.
				request.selectors(DiscoverySelectors.selectClass(plugin.loadClass(testCase.trim())));
			}
			// Code that loads classes through the thread's context class loader then sees this
			// bundle's classes.
			Thread.currentThread().setContextClassLoader(InIdeTestRunner.class.getClassLoader());
			SummaryGeneratingListener listener = new SummaryGeneratingListener();
			LauncherFactory.create(LauncherConfig.builder().addTestEngines(new JupiterTestEngine()).build())
					.execute(request.build(), listener);
			TestExecutionSummary summary = listener.getSummary();
			// At most 30 stack trace lines per failure; autoflush pushes each line out at once.
			summary.printFailuresTo(new PrintWriter(System.out, true), 30);
			// E.g. no tests found gives 1, and 12 found with 2 failures gives 2.
			failed = summary.getTestsFoundCount() == 0 ? 1 : summary.getTotalFailureCount();
			System.out.println(summary.getTestsSucceededCount() + " passed, " + failed + " failed");
		} catch (Throwable ex) {
			ex.printStackTrace(System.out);
			System.out.println("0 passed, 1 failed");
		}
		String exitCode = failed == 0 ? "0" : "1";
		// The IDE application sets the exit code when it ends, so it is set again as the framework stops.
		FrameworkUtil.getBundle(InIdeTestRunner.class).getBundleContext().addBundleListener(
				(SynchronousBundleListener) event -> {
					// Bundle 0 is the system bundle, whose STOPPING event marks the framework
					// shutting down; a synchronous listener runs before the stop goes on.
					if (event.getBundle().getBundleId() == 0 && event.getType() == BundleEvent.STOPPING) {
						System.setProperty("eclipse.exitcode", exitCode);
					}
				});
		// A one-element array lets the lambda hand back its result.
		boolean[] closed = { false };
		// close() runs on the UI thread and returns false when the workbench doesn't close.
		Display.getDefault().syncExec(() -> closed[0] = PlatformUI.getWorkbench().close());
		if (!closed[0]) {
			System.exit(Integer.parseInt(exitCode));
		}
	}
}
