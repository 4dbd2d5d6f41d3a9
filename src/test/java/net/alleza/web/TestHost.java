package net.alleza.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.alleza.host.LimboHost;

/**
 * The module started by the host's own start, on free ports of 127.0.0.1, with HTTP helpers.
 * shared() is one for all tests that leave it running; start() gives a host of one's own.
 */
public class TestHost {

	public static final ObjectMapper JSON = new ObjectMapper();
	private static TestHost shared;

	public final int httpPort = freePort();
	public final int httpsPort = freePort();
	public final LimboHost host;
	private final HttpClient client = HttpClient.newHttpClient();

	private TestHost() throws IOException {
		System.setProperty("lm.http.bind", "127.0.0.1");
		System.setProperty("lm.http.port", String.valueOf(httpPort));
		System.setProperty("lm.https.port", String.valueOf(httpsPort));
		System.setProperty("lm.session.folder", Files.createTempDirectory("lm").toString());
		host = LimboHost.start();
	}

	public static TestHost start() throws IOException {
		return new TestHost();
	}

	public static synchronized TestHost shared() throws IOException {
		if (shared == null) {
			shared = start();
		}
		return shared;
	}

	public <T> T bean(Class<T> type) {
		return host.applicationContext().getBean(type);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + httpPort + path;
	}

	/** Sends a request with a JSON body (an object, or a String sent as it is), or none for null. */
	public HttpResponse<String> send(String method, String path, Object body) throws IOException, InterruptedException {
		return client.send(request(method, path, body).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpRequest.Builder request(String method, String path, Object body) throws IOException {
		String text = body == null || body instanceof String ? (String) body : JSON.writeValueAsString(body);
		return HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", "application/json")
				.method(method, text == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(text));
	}

	public <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException, InterruptedException {
		return client.send(request, handler);
	}

	/** The JSON answer of a request that must succeed. */
	public JsonNode json(String method, String path, Object body) throws IOException, InterruptedException {
		HttpResponse<String> res = send(method, path, body);
		if (res.statusCode() != 200) {
			throw new AssertionError(method + " " + path + " answered " + res.statusCode() + ": " + res.body());
		}
		return res.body().isEmpty() ? null : JSON.readTree(res.body());
	}

	/** Trusts any server: the module's keystores are self-signed. A new one resumes no TLS session. */
	public static SSLContext trustAll() throws GeneralSecurityException {
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {}

			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		return ssl;
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
