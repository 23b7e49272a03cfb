/*
 * Lets tests on a worker thread read widgets through the UI thread, poll for conditions, locate
 * shells and controls, and start a server process from a Java source file on a free port.
 */
package com.melnevo.ide;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.*;
import java.net.ServerSocket;
import java.util.*;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.*;

/** Helpers of the tests, which run off the UI thread inside the IDE. */
public class TestUtils {

	/** Returns the value that the supplier computes on the UI thread. */
	public static <T> T onUi(Supplier<T> supplier) {
		// syncCall blocks this thread until the UI thread has run the supplier.
		return Display.getDefault().syncCall(supplier::get);
	}

	/** Waits up to 20 seconds for a value other than null or false, and returns it. */
	public static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
		// 200 tries 100 ms apart make the 20 seconds; the supplier's own run time adds to that.
		for (int i = 0; i < 200; i++) {
			T value = supplier.get();
			// Any other value counts, 0 or an empty list included; only null and Boolean.FALSE
			// mean keep waiting.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		// fail throws, so this return is never reached; it only satisfies the return type.
		return fail("Timed out");
	}

	/** Waits for a shell whose text starts with the given text, or one of whose labels is that text. */
	public static Shell waitForShell(String text) throws InterruptedException {
		// Each poll hops to the UI thread while the sleeps stay on the test thread, so the UI
		// keeps running between polls.
		return waitFor(() -> onUi(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				// Hidden shells are skipped; the title only has to start with the text, but a
				// label must equal it.
				if (shell.isVisible() && (shell.getText().startsWith(text)
						|| find(shell, Label.class).stream().anyMatch(label -> text.equals(label.getText())))) {
					return shell;
				}
			}
			return null;
		}));
	}

	/** Returns the controls of the type under the composite, in order. */
	public static <T extends Control> List<T> find(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first: a matching composite comes before the matches inside it.
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite childComposite) {
				found.addAll(find(childComposite, type));
			}
		}
		return found;
	}

	/** Starts the Melnevo server stand-in with the environment and arguments. */
	public static Process startServer(Map<String, String> environment, int port, String... arguments) throws IOException {
		// The current process's executable runs MelnevoServer.java from the melnevo.stubs
		// directory, with the port as first argument and the extra arguments after it.
		List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().get(),
				System.getProperty("melnevo.stubs") + "/MelnevoServer.java", Integer.toString(port)));
		command.addAll(List.of(arguments));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().putAll(environment);
		Process server = builder.start();
		// Blocks until the server writes its first line, standard error included, so the process
		// has started writing output before the method returns.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		return server;
	}

	/** Returns a port that is free now. */
	public static int freePort() throws IOException {
		// The port is free only once the socket closes, and another process may take it before the
		// server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
