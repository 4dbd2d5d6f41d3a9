package net.alleza.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LabeledJobsTest {

	static long label(TestHost h, String api, String name) throws Exception {
		return h.json("POST", api + "/label", Map.of("name", name)).get("id").asLong();
	}

	/**
	 * key and value are the field of the kind: url, content or done.
	 */
	static JsonNode item(TestHost h, String api, long label, String name, String key, Object value) throws Exception {
		return h.json("POST", api + "/item", Map.of("name", name, "labelId", label, key, value));
	}

	static String names(TestHost h, String path) throws Exception {
		return names(h.json("GET", path, null));
	}

	/**
	 * The array's order is kept; an element without a name field fails with a
	 * NullPointerException.
	 */
	static String names(JsonNode items) {
		List<String> names = new ArrayList<>();
		items.forEach(item -> names.add(item.get("name").asText()));
		return names.toString();
	}

	@Test
	void bookmarksAreKeptUnderLabelsThatAreSharedUpdatedAndDeleted() throws Exception {
		TestHost h = TestHost.shared();
		long work = label(h, "/api/b", "work"), home = label(h, "/api/b", "home");
		long docs = item(h, "/api/b", work, "docs", "url", "http://docs.test").get("id").asLong();
		item(h, "/api/b", work, "mail", "url", "http://mail.test");
		item(h, "/api/b", home, "news", "url", "http://news.test");
		assertEquals("[docs, mail]", names(h, "/api/b/items/list?lid=" + work));

		// Updating with another labelId moves the bookmark, and the answer holds the new label
		// nested.
		JsonNode updated = h.json("POST", "/api/b/item/" + docs, Map.of("name", "wiki", "labelId", home, "url", "http://wiki.test"));
		assertEquals(home, updated.get("label").get("id").asLong());
		assertEquals("http://wiki.test", h.json("GET", "/api/b/item/" + docs, null).get("url").asText());
		h.json("DELETE", "/api/b/item/" + docs, null);
		assertEquals(404, h.send("GET", "/api/b/item/" + docs, null).statusCode());

		assertEquals("office", h.json("POST", "/api/b/label/" + work, Map.of("name", "office")).get("name").asText());
		assertEquals("office", h.json("GET", "/api/b/label/" + work, null).get("name").asText());
		assertTrue(names(h, "/api/b/labels/writeable").contains("office"));
		h.json("POST", "/api/b/label/" + home + "/shares", "[{\"id\":2,\"name\":\"ann\",\"write\":true}]");
		assertTrue(h.json("GET", "/api/b/label/" + home + "/shares", null).get(0).get("write").asBoolean());
		// Deleting a label takes it out of the list, and listing by its id then answers 404.
		h.json("DELETE", "/api/b/label/" + home, null);
		assertFalse(names(h, "/api/b/labels/all").contains("home"));
		assertEquals(404, h.send("GET", "/api/b/items/list?lid=" + home, null).statusCode());
	}

	@Test
	void listsArePagedAndOrderedAndSearchFindsPartsOfNames() throws Exception {
		TestHost h = TestHost.shared();
		long links = label(h, "/api/b", "links");
		item(h, "/api/b", links, "Bravo-q", "url", "http://c.test");
		item(h, "/api/b", links, "alpha-q", "url", "http://b.test");
		item(h, "/api/b", links, "charlie-q", "url", "http://a.test");
		String list = "/api/b/items/list?lid=" + links;
		// Names sort ignoring case; desc with mr=2 keeps the last two. Under URL the order is
		// charlie (a), alpha (b), Bravo (c), and fr=1 skips charlie.
		assertEquals("[alpha-q, Bravo-q, charlie-q]", names(h, list));
		assertEquals("[charlie-q, Bravo-q]", names(h, list + "&dir=desc&mr=2"));
		assertEquals("[alpha-q, Bravo-q]", names(h, list + "&order=URL&fr=1"));
		// Search for "-Q" matches the three names whatever the case; URL desc gives Bravo, alpha,
		// then mr=2 drops charlie.
		assertEquals("[Bravo-q, alpha-q]", names(h, "/api/b/items/search?s=-Q&order=URL&dir=desc&mr=2"));
		// A list without lid, an unknown order and an unknown label are each refused.
		assertEquals(400, h.send("GET", "/api/b/items/list", null).statusCode());
		assertEquals(400, h.send("GET", list + "&order=DATE", null).statusCode());
		assertEquals(404, h.send("POST", "/api/b/item", Map.of("name", "lost", "labelId", 999999)).statusCode());
	}

	@Test
	void notesAreCreatedSearchedUpdatedAndDeleted() throws Exception {
		TestHost h = TestHost.shared();
		long diary = label(h, "/api/n", "diary");
		long monday = item(h, "/api/n", diary, "monday", "content", "rain").get("id").asLong();
		item(h, "/api/n", diary, "sunday", "content", "sun");
		assertEquals("[monday, sunday]", names(h, "/api/n/items/search?s=NDay"));
		h.json("POST", "/api/n/item/" + monday, Map.of("name", "monday", "labelId", diary, "content", "snow"));
		assertEquals("snow", h.json("GET", "/api/n/item/" + monday, null).get("content").asText());
		h.json("DELETE", "/api/n/item/" + monday, null);
		assertEquals("[sunday]", names(h, "/api/n/items/list?lid=" + diary));
	}

	@Test
	void todosToggleAndAreListedWithTheirLabels() throws Exception {
		TestHost h = TestHost.shared();
		long chores = label(h, "/api/t", "chores");
		long apples = item(h, "/api/t", chores, "apples", "done", false).get("id").asLong();
		item(h, "/api/t", chores, "bins", "done", false);
		assertTrue(h.json("POST", "/api/t/item/" + apples + "/toggle", "true").get("done").asBoolean());
		assertEquals("[bins, apples]", names(h, "/api/t/items/list?lid=" + chores + "&order=DONE"));
		JsonNode all = h.json("GET", "/api/t/items/allWithLabel", null);
		JsonNode ours = all.findParents("label").stream().filter(l -> l.get("label").get("id").asLong() == chores).findFirst().get();
		assertEquals("[apples, bins]", names(ours.get("todos")));
	}

	@Test
	void exportIsImportedAgainWithLabelsFoundOrCreatedByName() throws Exception {
		TestHost h = TestHost.shared();
		// Each kind gets its own "port" label.
		item(h, "/api/b", label(h, "/api/b", "port"), "exported", "url", "http://e.test");
		item(h, "/api/n", label(h, "/api/n", "port"), "exported", "content", "text");
		item(h, "/api/t", label(h, "/api/t", "port"), "exported", "done", true);
		HttpResponse<String> export = h.send("GET", "/api/port/export", null);
		String disposition = export.headers().firstValue("Content-Disposition").get();
		assertTrue(disposition.startsWith("attachment") && disposition.contains("AlleZaExport.json"), disposition);
		JsonNode backup = TestHost.JSON.readTree(export.body());
		for (String kind : List.of("bookmarks", "notes", "todos")) {
			assertTrue(backup.get(kind).findValuesAsText("name").contains("exported"), kind);
		}

		h.json("POST", "/api/port/import", "{\"bookmarks\":[{\"name\":\"again\",\"label\":{\"name\":\"port\"}},"
				+ "{\"name\":\"fresh\",\"url\":\"http://f.test\",\"label\":{\"name\":\"new port\"}}],\"notes\":[],\"todos\":null}");
		JsonNode again = h.json("GET", "/api/b/items/search?s=again", null).get(0);
		assertEquals("port", again.get("label").get("name").asText());
		assertEquals(1, Collections.frequency(h.json("GET", "/api/b/labels/all", null).findValuesAsText("name"), "port"));
		assertEquals("http://f.test", h.json("GET", "/api/b/items/search?s=fresh", null).get(0).get("url").asText());
	}

	@Test
	void aFailedImportImportsNothing() throws Exception {
		TestHost h = TestHost.shared();
		// This text breaks off, so the JSON itself fails with 400; once complete, its second
		// bookmark lacks a label and the call fails with 500, after which neither the first
		// bookmark nor its label is found.
		String first = "{\"bookmarks\":[{\"name\":\"undone\",\"label\":{\"name\":\"undone label\"}}";
		assertEquals(400, h.send("POST", "/api/port/import", first).statusCode());
		assertEquals(500, h.send("POST", "/api/port/import", first + ",{\"name\":\"no label\"}]}").statusCode());
		assertEquals(0, h.json("GET", "/api/b/items/search?s=undone", null).size());
		assertFalse(names(h, "/api/b/labels/all").contains("undone label"));
	}

	@Test
	void aJobTheHostStartedIsListedAndCancelled() throws Exception {
		TestHost h = TestHost.shared();
		// wait=false answers before the job ends; the last job in the list is taken as that one.
		h.json("POST", "/api/fileConfig/runFileSync?wait=false", null);
		JsonNode jobs = h.json("GET", "/api/jobs/jobs", null);
		String id = jobs.get(jobs.size() - 1).get("id").asText();
		h.json("DELETE", "/api/jobs/job/" + id, null);
		assertFalse(h.json("GET", "/api/jobs/jobs", null).findValuesAsText("id").contains(id));
		// A second cancel finds no job.
		assertEquals(404, h.send("DELETE", "/api/jobs/job/" + id, null).statusCode());
	}

	@Test
	void logsAreListedAndTheirLastBytesStream() throws Exception {
		TestHost h = TestHost.shared();
		JsonNode log = h.json("GET", "/api/logs/logfiles", null).findParents("id").stream().filter(l -> l.get("id").asText().equals("host.log")).findFirst().get();
		assertTrue(log.get("size").asLong() > 16);
		// Sixteen characters come back for 16 bytes, which holds for ASCII log text, and the tail
		// ends the line and appears in the file on disk.
		String tail = h.send("GET", "/api/logs/logfile/host.log/16", null).body();
		assertEquals(16, tail.length());
		assertTrue(tail.endsWith("\n") && Files.readString(Path.of("logs", "host.log")).contains(tail), tail);
		assertEquals(404, h.send("GET", "/api/logs/logfile/none.log/16", null).statusCode());
	}

	@Test
	void rrdFilesAreGroupedByFolderAndStream() throws Exception {
		Path folder = Files.createTempDirectory("rrd");
		Files.createDirectory(folder.resolve("cpu"));
		Files.writeString(folder.resolve("cpu/load.rrd"), "load");
		Files.writeString(folder.resolve("cpu/temp.rrd"), "temp");
		// The property is set before the host is fetched; a file's id is its folder and name
		// joined by a colon.
		System.setProperty("lm.rrd.folder", folder.toString());
		TestHost h = TestHost.shared();
		JsonNode group = h.json("GET", "/api/rrd/groups", null).get(0);
		assertEquals("cpu", group.get("name").asText());
		assertEquals("[\"cpu:load.rrd\",\"cpu:temp.rrd\"]", group.get("files").toString());
		assertEquals("temp", h.send("GET", "/api/rrd/file/cpu:temp.rrd", null).body());
	}

	@Test
	void settingsAreReadBackAsTextPerKey() throws Exception {
		TestHost h = TestHost.shared();
		h.json("POST", "/api/setting/setting/theme", "dark");
		h.json("POST", "/api/setting/setting/lang", "de");
		HttpResponse<String> theme = h.send("GET", "/api/setting/setting/theme", null);
		assertEquals("dark", theme.body());
		assertTrue(theme.headers().firstValue("Content-Type").get().startsWith("text/plain"));
		assertEquals("de", h.send("GET", "/api/setting/setting/lang", null).body());
		// Sent as text/plain, the euro sign reads back unchanged.
		h.send(h.request("POST", "/api/setting/setting/currency", "€").setHeader("Content-Type", "text/plain").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("€", h.send("GET", "/api/setting/setting/currency", null).body());
	}

	@Test
	void statsCountWhatWasUploaded() throws Exception {
		TestHost h = TestHost.shared();
		// The row read with user id 1 and the one read without an id are compared as the same
		// user's.
		JsonNode before = h.json("GET", "/api/stats/stats/1", null).get(0);
		String folder = h.json("POST", "/api/f/folder", "{\"name\":\"stats\"}").get("id").asText();
		h.send(h.request("POST", "/api/f/file", "12345").header("X-LM-filename", "five.txt").header("X-LM-folder", folder).build(), HttpResponse.BodyHandlers.ofString());
		JsonNode after = h.json("GET", "/api/stats/stats", null).get(0);
		assertEquals(before.get("files").asLong() + 1, after.get("files").asLong());
		assertEquals(before.get("bytes").asLong() + 5, after.get("bytes").asLong());
	}

	@Test
	void acmeChallengesAreAnsweredFromTheirToken() throws Exception {
		TestHost h = TestHost.shared();
		String one = h.send("GET", "/.well-known/acme-challenge/one", null).body();
		String two = h.send("GET", "/.well-known/acme-challenge/two", null).body();
		// Each answer starts with its token and a dot; the part after it, past the 4 characters of
		// "one." or "two.", is the same for both tokens.
		assertTrue(one.startsWith("one.") && two.startsWith("two."), one + " " + two);
		assertEquals(one.substring(4), two.substring(4));
	}
}
