/*
 * Drives the file API under /api/f/ over HTTP: bound and plain folders, files and their text,
 * uploads with name clashes, paging, ordering and search, playlists, encode jobs, streams, zips,
 * file settings, own file kinds and upload statistics. The static helpers build paths and bodies,
 * and folder and file return the new id that later calls take as parent, target or path part. Each
 * test gets its host from TestHost.shared() and makes its folders below the root, id 0, before
 * asserting on the answers.
 */
package net.alleza.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class FileJobsTest {

	/**
	 * Every helper puts this prefix before its path; calls to /api/jobs, /api/stats and
	 * /api/fileConfig go through the host directly.
	 */
	static final String F = "/api/f/";

	static JsonNode get(TestHost h, String path) throws Exception {
		return h.json("GET", F + path, null);
	}

	static JsonNode post(TestHost h, String path, Object body) throws Exception {
		return h.json("POST", F + path, body);
	}

	/**
	 * Only the status code is returned, so this fits calls whose answer is not JSON or whose
	 * failure is the point, such as the 400 and 404 checks.
	 */
	static int status(TestHost h, String method, String path, Object body) throws Exception {
		return h.send(method, F + path, body).statusCode();
	}

	/**
	 * Every create call answers with the new object, so reading its id field is enough.
	 */
	static long id(TestHost h, String path, Object body) throws Exception {
		return post(h, path, body).get("id").asLong();
	}

	static long folder(TestHost h, long parent, String name) throws Exception {
		return id(h, "folder", Map.of("parentId", parent, "name", name));
	}

	/**
	 * The name goes into X-LM-filename and the body is the raw request body; extra headers come as
	 * name, value pairs. HttpRequest.Builder.headers refuses an empty array, hence the length
	 * check. No folder header is set here, so a call without extra headers is an upload lacking a
	 * folder.
	 */
	static HttpResponse<String> upload(TestHost h, String name, String body, String... headers) throws Exception {
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(h.url(F + "file"))).header("X-LM-filename", name);
		return h.send((headers.length > 0 ? req.headers(headers) : req).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * more[0] sets X-LM-filetsmod, "1" by default, and more[1] sets X-LM-existop, empty by
	 * default; the status must be 200, with the body shown on failure.
	 */
	static long file(TestHost h, long folder, String name, String body, String... more) throws Exception {
		HttpResponse<String> res = upload(h, name, body, "X-LM-folder", "" + folder, "X-LM-filetsmod", more.length > 0 ? more[0] : "1", "X-LM-existop", more.length > 1 ? more[1] : "");
		assertEquals(200, res.statusCode(), res.body());
		return TestHost.JSON.readTree(res.body()).get("id").asLong();
	}

	static String files(TestHost h, long folder) throws Exception {
		return names(h, "files/list?folder=" + folder);
	}

	/**
	 * Names come out in the order of the JSON array, so the assertions also check the sort order.
	 */
	static String names(TestHost h, String path) throws Exception {
		return LabeledJobsTest.names(get(h, path));
	}

	@Test
	void folders() throws Exception {
		TestHost h = TestHost.shared();
		long music = folder(h, 0, "Music-f"), live = folder(h, music, "Live");
		// The folder is bound to a temp directory holding a.txt and an empty sub directory; sync
		// with wait=true answers after the sync, so the listing after it already shows a.txt.
		Path disk = Files.createTempDirectory("disk");
		Files.createDirectory(disk.resolve("sub"));
		Files.writeString(disk.resolve("a.txt"), "a");
		long bound = id(h, "folder", Map.of("parentId", music, "path", disk.toString()));
		post(h, "folder/" + bound + "/sync?wait=true", null);
		assertEquals("[a.txt]", files(h, bound));
		long a = get(h, "files/list?folder=" + bound).get(0).get("id").asLong();
		// A new name holding a slash is refused.
		assertEquals(400, status(h, "POST", "file/" + a, Map.of("name", "sub/b.txt")));
		// Copies a.txt into the same bound folder and deletes the copy; the file on disk keeps its
		// content.
		status(h, "DELETE", "file/" + id(h, "file/" + a + "/copy", Map.of("target", bound)), null);
		assertEquals("a", Files.readString(disk.resolve("a.txt")));
		// Renames the one subfolder, the one made from sub; after the next sync the listing holds
		// only the new name.
		post(h, "folder/" + get(h, "folder/" + bound + "/list").get(0).get("id") + "", Map.of("name", "sub-renamed"));
		post(h, "folder/" + bound + "/sync?wait=true", null);
		assertEquals("[sub-renamed]", names(h, "folder/" + bound + "/list"));
		// The bound folder is listed under its temp directory's name; with hideOwn these folders
		// drop out, leaving an empty list.
		assertEquals("[" + disk.getFileName() + ", Live]", names(h, "folder/" + music + "/list?hideForeign=true"));
		assertEquals("[]", names(h, "folder/" + music + "/list?hideOwn=true"));
		// Unbinding keeps the folder but nulls its path.
		post(h, "folder/" + bound + "/unbind", null);
		assertTrue(get(h, "folder/" + bound).get("path").isNull());

		assertEquals("Studio", post(h, "folder/" + live, Map.of("name", "Studio")).get("name").asText());
		// The body is sent as a ready JSON string, sharing with user id 2 and write access.
		post(h, "folder/" + live + "/share", "{\"users\":[{\"id\":2,\"name\":\"ann\",\"write\":true}]}");
		assertTrue(get(h, "folder/" + live + "/share").at("/users/0/write").asBoolean());
		// After the move the stack runs from the top folder down to the folder itself: Music-f,
		// Studio (Live renamed), then the bound folder.
		post(h, "folder/" + bound + "/move", Map.of("target", live));
		assertEquals("[Music-f, Studio, " + disk.getFileName() + "]", names(h, "folder/" + bound + "/stack"));
		// Copying Studio to the root makes the search find two folders for "stud", whatever the
		// case; with folder=music only the one below Music-f remains.
		post(h, "folder/" + live + "/copy", Map.of("target", 0));
		assertEquals("[Studio, Studio]", names(h, "folder/search?s=stud"));
		assertEquals("[Studio]", names(h, "folder/search?s=stud&folder=" + music));
		assertTrue(get(h, "folder/0/stacklist").get("stack").isNull());
		// All three flags fill folder, folders and files in one answer; the three values are
		// joined so one assertion checks them.
		JsonNode mix = get(h, "folder/" + bound + "/mix?withStack=true&withFolders=true&withFiles=true");
		assertEquals(bound + "sub-renamed" + "a.txt", mix.at("/folder/id").asText() + mix.at("/folders/0/name").asText() + mix.at("/files/0/name").asText());
		assertTrue(get(h, "folder/" + bound + "/mix?withFolder=true").get("stack").isNull());
		// Deleting Music-f takes its subtree, so the bound folder, now below Studio, answers 404.
		status(h, "DELETE", "folder/" + music, null);
		assertEquals(404, status(h, "GET", "folder/" + bound, null));
	}

	@Test
	void files() throws Exception {
		TestHost h = TestHost.shared();
		long docs = folder(h, 0, "Docs-f"), archive = folder(h, docs, "Archive");
		long report = file(h, docs, "report.txt", "plain");
		// The header carries the Base64 form of the name's UTF-8 bytes, and the listing shows the
		// name decoded.
		long id = file(h, docs, Base64.getEncoder().encodeToString("Grüße.txt".getBytes(StandardCharsets.UTF_8)), "Grüße");
		assertEquals("[Grüße.txt, report.txt]", files(h, docs));
		assertEquals("Grüße", get(h, "file/" + id + "/text").get("text").asText());
		// Text written as ISO-8859-1 reads back the same when read with that charset.
		post(h, "file/" + id + "/text", Map.of("charset", "ISO-8859-1", "text", "Köln"));
		assertEquals("Köln", get(h, "file/" + id + "/text?charset=ISO-8859-1").get("text").asText());
		// The upload set tsMod to 1, so a larger value shows that the text write updated it.
		assertTrue(get(h, "file/" + id).get("tsMod").asLong() > 1);
		// Renaming to a .jpg name with lat and lon makes the file an IMAGE and puts it in the
		// geotagged list.
		assertEquals("IMAGE", post(h, "file/" + report, Map.of("name", "photo.jpg", "lat", 48.1, "lon", 11.5)).get("type").asText());
		assertEquals("[photo.jpg]", names(h, "files/geotagged?folder=" + docs));
		// Two calls give the same token.
		assertEquals(get(h, "file/" + report + "/token"), get(h, "file/" + report + "/token"));
		post(h, "file/" + report + "/move", Map.of("target", archive));
		assertEquals("Archive", get(h, "file/" + report + "/folder").get("name").asText());
		long copy = id(h, "file/" + id + "/copy", Map.of("target", archive));
		assertEquals("[Grüße.txt, photo.jpg]", files(h, archive));
		// The stored bytes are plain text, so the mime type comes from the new name.
		assertEquals("image/jpeg", post(h, "file/" + report + "/reindex", null).get("mimeType").asText());
		status(h, "DELETE", "file/" + copy, null);
		assertEquals(404, status(h, "GET", "file/" + copy, null));
		// The copy was deleted, so only the original matches, though the query's case differs from
		// the name.
		assertEquals("[Grüße.txt]", names(h, "files/search?s=R%C3%9C&folder=" + docs));
	}

	@Test
	void uploadKeepsRenamesOrOverwritesAnExistingNameAndNeedsAFolder() throws Exception {
		TestHost h = TestHost.shared();
		long inbox = folder(h, 0, "Inbox-f");
		long first = file(h, inbox, "a.txt", "one");
		// An empty existop acts like FAIL: both answer 400 when the name is taken.
		for (String op : List.of("", "FAIL")) {
			assertEquals(400, upload(h, "a.txt", "two", "X-LM-folder", "" + inbox, "X-LM-existop", op).statusCode());
		}
		// RENAME stores the second a.txt as "a (1).txt"; OVERWRITE replaces the first file's
		// bytes, so its size becomes 5, the length of "four!".
		file(h, inbox, "a.txt", "three", "1", "RENAME");
		file(h, inbox, "a.txt", "four!", "1", "OVERWRITE");
		assertEquals("[a (1).txt, a.txt]", files(h, inbox));
		assertEquals(5, get(h, "file/" + first).get("size").asInt());
		assertEquals(400, upload(h, "b.txt", "no folder").statusCode());
		// Renaming onto a name the folder holds already is refused too.
		assertEquals(400, status(h, "POST", "file/" + first, Map.of("name", "a (1).txt")));
		// A name without an extension comes back unchanged.
		assertEquals("Makefile", get(h, "file/" + file(h, inbox, "Makefile", "plain name")).get("name").asText());
	}

	@Test
	void filesArePagedAndOrderedAndSearchedBelowAFolder() throws Exception {
		TestHost h = TestHost.shared();
		long shelf = folder(h, 0, "Shelf-f"), box = folder(h, shelf, "box");
		// Third argument is the body, fourth the tsmod: sizes 2, 3, 1 and times 3000, 1000, 2000.
		// Name order ignores case; SIZE desc with mr=2 keeps the two largest, alpha (3) and Bravo
		// (2); TSMOD ascending gives alpha, charlie, Bravo, and fr=1 skips alpha.
		file(h, shelf, "Bravo.txt", "22", "3000");
		file(h, shelf, "alpha.txt", "333", "1000");
		file(h, shelf, "charlie.txt", "1", "2000");
		file(h, box, "bravo-box.txt", "1");
		String list = "files/list?folder=" + shelf;
		assertEquals("[alpha.txt, Bravo.txt, charlie.txt]", names(h, list));
		assertEquals("[alpha.txt, Bravo.txt]", names(h, list + "&order=SIZE&dir=desc&mr=2"));
		assertEquals("[charlie.txt, Bravo.txt]", names(h, list + "&order=TSMOD&fr=1"));
		// Search spans the subtree, so bravo-box.txt (size 1) comes before Bravo.txt (size 2)
		// under SIZE.
		assertEquals("[bravo-box.txt, Bravo.txt]", names(h, "files/search?s=BRAVO&folder=" + shelf + "&order=SIZE"));
		assertEquals("[bravo-box.txt]", names(h, "files/search?s=bravo&folder=" + box));
		// An unknown order value is refused.
		assertEquals(400, status(h, "GET", list + "&order=DATE", null));
	}

	@Test
	void playlists() throws Exception {
		TestHost h = TestHost.shared();
		long tunes = folder(h, 0, "Tunes-f");
		long one = file(h, tunes, "one.mp3", "1"), two = file(h, tunes, "two.mp3", "2");
		long road = id(h, "playlist", Map.of("name", "road-f", "fileIds", List.of(one)));
		// Posting with an id updates the playlist, and fileIds keeps the order given.
		post(h, "playlist", Map.of("id", road, "name", "road-f", "fileIds", List.of(two, one)));
		assertEquals("[" + two + "," + one + "]", get(h, "playlist/" + road).get("fileIds").toString());
		// With items=true each playlist holds its files inline, the first being two; without it
		// every items field is null.
		assertTrue(get(h, "playlists/list?items=true").toString().contains("\"items\":[{\"id\":" + two + ","));
		assertTrue(get(h, "playlists/list").findValues("items").stream().allMatch(JsonNode::isNull));
		status(h, "DELETE", "playlist/" + road, null);
		assertEquals(404, status(h, "GET", "playlist/" + road, null));
	}

	@Test
	void encodes() throws Exception {
		TestHost h = TestHost.shared();
		long clips = folder(h, 0, "Clips-f");
		long video = file(h, clips, "encode-f.mp4", "v"), audio = file(h, clips, "encode-f.mp3", "a");
		// The video job is waited for, the audio job not; both show in the job list under names
		// holding the file names.
		post(h, "video/" + video + "/encode?wait=true", Map.of("standard", "WEBM", "layout", "SD"));
		post(h, "audio/" + audio + "/encode", Map.of("standard", "OGG"));
		assertEquals(2, h.json("GET", "/api/jobs/jobs", null).findValuesAsText("name").stream().filter(n -> n.contains("encode-f.")).count());
	}

	@Test
	void streamsSendBytesNameTypeAndLengthAndHeadNoBody() throws Exception {
		TestHost h = TestHost.shared();
		long id = file(h, folder(h, 0, "Stream-f"), "clip.mp4", "frames");
		// Each stream kind, size and option set serves the stored bytes here, "frames", with the
		// headers the file's name gives: video/mp4 from .mp4, length 6 and an inline disposition
		// in the UTF-8 filename* form. HEAD gets the same headers and an empty body.
		for (String path : List.of("stream/" + id + "/x", "streamImage/" + id + "/THUMB/x", "streamImage/" + id + "/HUGE/x", "streamAudio/" + id + "/x?standard=OGG",
				"streamVideo/" + id + "/x?standard=WEBM&layout=HD&ss=5&sau=1", "streamVideoSub/" + id + "/0?codec=VTT&ss=5")) {
			for (String method : List.of("GET", "HEAD")) {
				HttpResponse<String> res = h.send(method, F + path, null);
				assertEquals(method.equals("GET") ? "frames" : "", res.body(), path);
				Map<String, List<String>> head = res.headers().map();
				assertEquals("[video/mp4][6][inline; filename*=UTF-8''clip.mp4]", "" + head.get("content-type") + head.get("content-length") + head.get("content-disposition"));
			}
		}
		// An unknown video standard gets no 200.
		assertNotEquals(200, status(h, "GET", "streamVideo/" + id + "/x?standard=AVI", null));
	}

	/**
	 * The Content-Disposition must end with the name after the '' of the filename* form; entries
	 * go into a LinkedHashMap, so toString shows them in zip order, each read as UTF-8.
	 */
	static Map<String, String> zip(TestHost h, String path, String name) throws Exception {
		HttpResponse<byte[]> res = h.send(h.request("GET", F + path, null).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertTrue(res.headers().firstValue("Content-Disposition").get().endsWith("''" + name), name);
		Map<String, String> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(res.body()))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	@Test
	void zipsHoldFilesAndNestedFoldersNotMissingFiles() throws Exception {
		TestHost h = TestHost.shared();
		long top = folder(h, 0, "Top-f"), inner = folder(h, top, "inner");
		long a = file(h, top, "a.txt", "A");
		file(h, inner, "b.txt", "B");
		// Ids 999999 match nothing and add no entry; a loose file sits at the zip's top, a
		// folder's files under its name. "all" gets ".zip" added, a folder zip keeps the name in
		// its path, and "none.ZIP" gets ".zip" too, so the check for the suffix minds case.
		assertEquals("{a.txt=A, Top-f/a.txt=A, Top-f/inner/b.txt=B}", zip(h, "streamZip/all?fileIds=" + a + ",999999&folderIds=999999," + top, "all.zip").toString());
		assertEquals("{Top-f/a.txt=A, Top-f/inner/b.txt=B}", zip(h, "folder/" + top + "/zip/pack.zip", "pack.zip").toString());
		assertEquals("{}", zip(h, "streamZip/none.ZIP", "none.ZIP.zip").toString());
		long same = file(h, inner, "a.txt", "C");
		// Two files both named a.txt: the second entry is numbered before the dot, as
		// ZipEntryStreamer does.
		assertEquals("{a.txt=A, a (1).txt=C}", zip(h, "streamZip/same?fileIds=" + a + "," + same, "same.zip").toString());
	}

	@Test
	void fileSettingsAndMaintenance() throws Exception {
		TestHost h = TestHost.shared();
		String config = "/api/fileConfig/";
		h.json("POST", config + "filesystemSynchronization", Map.of("enabled", true, "intervalMinutes", 15));
		assertEquals("{\"enabled\":true,\"intervalMinutes\":15}", h.json("GET", config + "filesystemSynchronization", null).toString());
		h.json("POST", config + "mediaConverter", Map.of("images", true, "videos", true));
		// The audios flag was not sent and reads back false.
		assertEquals("{\"images\":true,\"audios\":false,\"videos\":true}", h.json("GET", config + "mediaConverter", null).toString());
		// Each job runs once without and once with wait=true; no answer is inspected.
		for (String job : List.of("deleteConvertedImages", "deleteConvertedAudios", "deleteConvertedVideos", "extractAudioVideoCovers", "runMediaConverter", "runFileSync")) {
			h.json("POST", config + job, null);
			h.json("POST", config + job + "?wait=true", null);
		}
	}

	@Test
	void ownFiles() throws Exception {
		TestHost h = TestHost.shared();
		long own = folder(h, 0, "Own-f");
		// Each kind is created with its own field set to "false" and updated to "true"; the answer
		// gives the field as text.
		for (String[] kind : new String[][] { { "link", "url" }, { "note", "content" }, { "stream", "url" }, { "task", "done" } }) {
			long id = id(h, kind[0], Map.of("folderId", own, "name", kind[0], kind[1], "false"));
			assertEquals("true", post(h, kind[0] + "/" + id, Map.of("name", kind[0], kind[1], "true")).get(kind[1]).asText());
		}
		// The list comes in name order, so the types follow link, note, stream, task.
		assertEquals("[LINK, NOTE, STREAM, TASK]", get(h, "files/list?folder=" + own).findValuesAsText("type").toString());
	}

	@Test
	void stats() throws Exception {
		TestHost h = TestHost.shared();
		JsonNode before = h.json("GET", "/api/stats/stats", null).get(0);
		file(h, folder(h, 0, "Stats-f"), "s.txt", "12345");
		JsonNode after = h.json("GET", "/api/stats/stats/" + before.get("userId"), null).get(0);
		// One upload of five bytes adds one file and 5 bytes to the first stats row.
		assertEquals(List.of(before.get("files").asLong() + 1, before.get("bytes").asLong() + 5), List.of(after.get("files").asLong(), after.get("bytes").asLong()));
	}
}
