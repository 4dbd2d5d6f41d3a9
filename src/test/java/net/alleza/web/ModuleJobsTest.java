package net.alleza.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleJobsTest {

	@Test
	void hostStartsHttpAndHttpsAndStopClosesBoth() throws Exception {
		// A host of its own, since stop at the end would otherwise close the ports the shared host
		// serves to other tests.
		TestHost own = TestHost.start();
		assertEquals(200, own.send("GET", "/api/system/info", null).statusCode());
		// The module's keystores are self-signed, so the HTTPS client has to trust any server to
		// get an answer at all.
		HttpClient https = HttpClient.newBuilder().sslContext(TestHost.trustAll()).build();
		HttpRequest info = HttpRequest.newBuilder(URI.create("https://127.0.0.1:" + own.httpsPort + "/api/system/info")).build();
		assertEquals(200, https.send(info, HttpResponse.BodyHandlers.ofString()).statusCode());
		own.host.stop();
		// Once stop returns, a plain TCP connect to either port must fail, which shows both
		// connectors are closed and not only left idle.
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", own.httpPort).close());
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", own.httpsPort).close());
	}

	@Test
	void rootPageShowsTheHostsLanguages() throws Exception {
		HttpResponse<String> root = TestHost.shared().send("GET", "/", null);
		assertEquals(200, root.statusCode());
		assertTrue(root.headers().firstValue("Content-Type").get().startsWith("text/html"));
		// The body is passed as the failure message, so a mismatch prints the whole page that was
		// served.
		assertTrue(root.body().contains("languages: [\"en\", \"de\"]"), root.body());
	}

	@Test
	void systemInfoBrowsePathAndShutdown(@TempDir Path dir) throws Exception {
		// One directory and one file give the listing both kinds of entry; the test expects the
		// file a.txt at index 0 and the directory music at index 1.
		Files.createDirectory(dir.resolve("music"));
		Files.writeString(dir.resolve("a.txt"), "a");
		TestHost own = TestHost.start();
		// The first language code is "en", the same order the root page shows.
		assertEquals("en", own.json("GET", "/api/system/info", null).get("languages").get(0).get("code").asText());
		JsonNode entries = own.json("GET", "/api/system/browsePath?path=" + dir, null);
		assertEquals("a.txt", entries.get(0).get("name").asText());
		assertFalse(entries.get(0).get("dir").asBoolean());
		assertEquals("music", entries.get(1).get("name").asText());
		assertTrue(entries.get(1).get("dir").asBoolean());
		// A path that does not exist answers 404 rather than an empty list.
		assertEquals(404, own.send("GET", "/api/system/browsePath?path=" + dir.resolve("none"), null).statusCode());

		assertEquals(200, own.send("POST", "/api/system/shutdown", null).statusCode());
		// The shutdown request answers 200 before the host is down, so awaitStop waits for it; the
		// preemptive 30-second limit turns a hang into a failure.
		assertTimeoutPreemptively(Duration.ofSeconds(30), own.host::awaitStop);
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", own.httpPort).close());
	}

	@Test
	void onlyClientCacheableHandlersLetTheClientCache() throws Exception {
		TestHost host = TestHost.shared();
		long id = FileJobsTest.file(host, FileJobsTest.folder(host, 0, "pictures"), "p.png", "picture");

		HttpResponse<String> image = host.send("GET", "/api/f/streamImage/" + id + "/THUMB/p.png", null);
		assertEquals("picture", image.body());
		// The thumbnail stream sets a private Cache-Control header, while the plain file stream at
		// the next request sets none.
		assertEquals("private, max-age=2592000", image.headers().firstValue("Cache-Control").get());
		HttpResponse<String> file = host.send("GET", "/api/f/stream/" + id + "/p.png", null);
		assertEquals("picture", file.body());
		assertFalse(file.headers().firstValue("Cache-Control").isPresent());
	}
}
