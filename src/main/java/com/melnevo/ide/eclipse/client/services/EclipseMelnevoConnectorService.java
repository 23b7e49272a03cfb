/*
 * Talks to a Melnevo server over HttpURLConnection. send builds every request from the canonical
 * credentials: it installs TLS trust for that connection, adds Basic authentication, posts an
 * optional body, reads the response code, and then broadcasts the state that the answer shows.
 * getServerState probes api/version and maps the answer to a state, while fetchPreCommitFindings
 * posts a file's content and parses the JSON reply with Gson. A connection failure broadcasts
 * NOT_REACHABLE before the exception propagates, so listeners hear of every request, whether it
 * succeeds or not.
 */
package com.melnevo.ide.eclipse.client.services;

import com.google.common.net.UrlEscapers;
import com.google.gson.Gson;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.ITrustedCertificatesService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.checkerframework.checker.nullness.qual.Nullable;

/** {@link IMelnevoConnectorService} over {@link HttpURLConnection}; every request broadcasts the state it found. */
public class EclipseMelnevoConnectorService implements IMelnevoConnectorService {

	private final IServerStateBroadcastService serverStateBroadcastService;

	public EclipseMelnevoConnectorService(IServerStateBroadcastService serverStateBroadcastService) {
		this.serverStateBroadcastService = serverStateBroadcastService;
	}

	@Override
	public EMelnevoServerState getServerState(MelnevoServerCredentials credentials) {
		try {
			// send has already broadcast the state. toState reads the response code again, which
			// HttpURLConnection keeps after the first read, to give the return value.
			return toState(send(credentials, "api/version", null));
		} catch (IOException ex) {
			// The failure was already broadcast inside send, so only the return value is set here.
			return EMelnevoServerState.NOT_REACHABLE;
		}
	}

	@Override
	public FindingsFetchSuccess fetchPreCommitFindings(MelnevoServerCredentials credentials,
			RemoteResourceReference resource, String content) throws IOException {
		// The project is escaped as a path segment and the code path as a form parameter, so its
		// slashes are encoded too: src/A.java becomes src%2FA.java.
		HttpURLConnection connection = send(credentials,
				"api/projects/" + UrlEscapers.urlPathSegmentEscaper().escape(resource.getMelnevoProject())
						+ "/pre-commit?path=" + UrlEscapers.urlFormParameterEscaper().escape(resource.getCodePath()),
				content);
		// Throws FileNotFoundException on 404 and IOException on other errors.
		try (InputStream in = connection.getInputStream()) {
			// The whole body is decoded as UTF-8 before Gson maps it onto FindingsFetchSuccess.
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), FindingsFetchSuccess.class);
		}
	}

	/** Sends the request, POST with the body when there is one, and broadcasts the state that the answer shows. */
	private HttpURLConnection send(MelnevoServerCredentials credentials, String path, @Nullable String body)
			throws IOException {
		HttpURLConnection connection;
		try {
			// The trailing slash from withCanonicalUrl makes resolve append the path below the
			// server's path instead of replacing its last segment.
			connection = (HttpURLConnection) credentials.withCanonicalUrl().getServerUrl().resolve(path).toURL()
					.openConnection();
			// Trust is set on this connection only, so one server's trust-all setting does not
			// reach connections to other servers.
			if (connection instanceof HttpsURLConnection httpsConnection) {
				trustOnThisConnection(httpsConnection, credentials.isTrustAllCertificates());
			}
			// Basic authentication is username:accessKey, UTF-8 encoded, then Base64. For example,
			// u:k becomes dTpr.
			String login = credentials.getUsername() + ":" + credentials.getAccessKey();
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			// Without a body the method stays GET, which is HttpURLConnection's default.
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Reading the response code sends the request and waits for the answer. A refused
			// connection or a rejected certificate therefore surfaces here as an IOException.
			connection.getResponseCode();
		} catch (IOException ex) {
			// The URL as given, not the canonical one, is broadcast, just as on the success path.
			serverStateBroadcastService.broadcastStateChange(credentials.getServerUrl(), EMelnevoServerState.NOT_REACHABLE);
			throw ex;
		}
		// The URL is broadcast as given, so that listeners can compare it with what they asked for.
		serverStateBroadcastService.broadcastStateChange(credentials.getServerUrl(), toState(connection));
		return connection;
	}

	/**
	 * Only 401 counts as UNAUTHORIZED. Every other code, including 404 or 500, counts as
	 * REACHABLE, because the server did answer.
	 */
	private static EMelnevoServerState toState(HttpURLConnection connection) throws IOException {
		return connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED ? EMelnevoServerState.UNAUTHORIZED
				: EMelnevoServerState.REACHABLE;
	}

	/**
	 * Makes the connection trust the chains that the registry's {@link ITrustedCertificatesService} trusts, or
	 * any chain and host name when all certificates are trusted.
	 */
	private static void trustOnThisConnection(HttpsURLConnection connection, boolean trustAllCertificates)
			throws IOException {
		// checkServerTrusted looks up the registry's ITrustedCertificatesService at handshake
		// time, so each handshake uses whichever service is registered at that moment.
		X509TrustManager trustManager = new X509TrustManager() {
			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (!trustAllCertificates && !EclipseServiceRegistry.getInstance()
						.getService(ITrustedCertificatesService.class).isTrusted(chain, authType)) {
					throw new CertificateException("The server's certificate is not trusted.");
				}
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				// Only servers are checked.
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// An empty list gives the server no issuer hints for client certificates.
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers and a null random source let the context use the installed
			// defaults.
			context.init(null, new TrustManager[] { trustManager }, null);
			connection.setSSLSocketFactory(context.getSocketFactory());
		} catch (GeneralSecurityException ex) {
			// Wrapped as an IOException, so that send's catch broadcasts NOT_REACHABLE and
			// rethrows it.
			throw new IOException(ex);
		}
		if (trustAllCertificates) {
			// With trust-all, the host name is not compared with the certificate.
			connection.setHostnameVerifier((host, session) -> true);
		}
	}
}
