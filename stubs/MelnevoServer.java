// Stand-in for the Melnevo analysis server, on loopback: java stubs/MelnevoServer.java PORT USER:KEY PROJECT[,...]
// [EXCLUDED_PATH_PREFIX...]. Its pre-commit analysis finds each line that holds TODO; a path under an excluded
// prefix gets a FILE_EXCLUDED warning instead. With MELNEVO_KEYSTORE (a PKCS12 file, password "changeit") it speaks HTTPS.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MelnevoServer {

	private static final Pattern PRE_COMMIT = Pattern.compile("/api/projects/([^/]+)/pre-commit");

	public static void main(String[] args) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
		String authorization = "Basic " + Base64.getEncoder().encodeToString(args[1].getBytes(StandardCharsets.UTF_8));
		List<String> projects = Arrays.asList(args[2].split(","));
		List<String> excludedPrefixes = Arrays.asList(args).subList(3, args.length);
		String keyStore = System.getenv("MELNEVO_KEYSTORE");
		HttpServer server;
		if (keyStore == null) {
			server = HttpServer.create(address, 0);
		} else {
			char[] password = "changeit".toCharArray();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(KeyStore.getInstance(new File(keyStore), password), password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
			server = httpsServer;
		}
		server.createContext("/", exchange -> {
			try (exchange) {
				String path = exchange.getRequestURI().getPath();
				Matcher preCommit = PRE_COMMIT.matcher(path);
				if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					answer(exchange, 401, "{}");
				} else if (path.equals("/api/version")) {
					answer(exchange, 200, "{\"version\":\"1.0\"}");
				} else if (!preCommit.matches() || !projects.contains(preCommit.group(1))) {
					answer(exchange, 404, "{}");
				} else {
					answer(exchange, 200, analyze(codePath(exchange), new String(exchange.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8), excludedPrefixes));
				}
			}
		});
		server.start();
		System.out.println("Melnevo server stand-in listening on " + (keyStore == null ? "http" : "https") + "://"
				+ address.getHostString() + ":" + server.getAddress().getPort() + "/");
	}

	private static String codePath(HttpExchange exchange) {
		Matcher path = Pattern.compile("(?:^|&)path=([^&]*)").matcher("" + exchange.getRequestURI().getRawQuery());
		return path.find() ? URLDecoder.decode(path.group(1), StandardCharsets.UTF_8) : "";
	}

	/** Returns the JSON answer of the pre-commit analysis. */
	private static String analyze(String codePath, String content, List<String> excludedPrefixes) {
		if (excludedPrefixes.stream().anyMatch(codePath::startsWith)) {
			return "{\"findings\":[],\"warnings\":[{\"type\":\"FILE_EXCLUDED\",\"message\":" + json(
					"The file " + codePath + " is excluded from analysis on the server.") + "}]}";
		}
		StringBuilder findings = new StringBuilder();
		String[] lines = content.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].contains("TODO")) {
				findings.append(findings.length() == 0 ? "" : ",").append("{\"message\":").append(json(lines[i].trim()))
						.append(",\"line\":").append(i + 1).append("}");
			}
		}
		return "{\"findings\":[" + findings + "],\"warnings\":[]}";
	}

	private static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\t", "\\t").replace("\r", "") + "\"";
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
