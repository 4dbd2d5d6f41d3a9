/*
 * Exercises the IoT API under /api/iot: things are created, renamed, shared, given pull and action
 * settings, controlled, aggregated by a job and deleted; pushed values come back by time range as
 * JSON and as raw rows shaped by the pushed type; and the push source follows a proxy header when
 * a host is started with one set. A push addresses a thing by the uid from its create answer, not
 * by its id.
 */
package net.alleza.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IotJobsTest {

	private static JsonNode create(TestHost h, String name) throws Exception {
		return h.json("POST", "/api/iot/item", Map.of("name", name));
	}

	private static int push(TestHost h, String uid, String body) throws Exception {
		return h.send("POST", "/api/iot/push/" + uid, body).statusCode();
	}

	@Test
	void thingsAreKeptSharedConfiguredControlledAggregatedAndDeleted() throws Exception {
		TestHost h = TestHost.shared();
		String a = "/api/iot/item/" + create(h, "hall").get("id");
		String b = "/api/iot/item/" + create(h, "garden").get("id");
		assertEquals("porch", h.json("POST", b, Map.of("name", "porch")).get("name").asText());
		String names = h.json("GET", "/api/iot/items", null).findValuesAsText("name").toString();
		assertTrue(names.contains("hall") && names.contains("porch"), names);
		// hideOwn leaves nothing, as every thing listed here was made by the caller.
		assertEquals(0, h.json("GET", "/api/iot/items?hideOwn=true", null).size());

		h.json("POST", a + "/shares", "[{\"id\":2,\"name\":\"ann\"}]");
		assertEquals("ann", h.json("GET", a + "/shares", null).get(0).get("name").asText());
		// Only the stored pull and action settings are read back.
		h.json("POST", a + "/pull", Map.of("url", "http://127.0.0.1:9/t", "intervalSeconds", 60));
		assertEquals(60, h.json("GET", a + "/pull", null).get("intervalSeconds").asInt());
		h.json("POST", a + "/action", Map.of("url", "http://127.0.0.1:9/a", "body", "{}"));
		assertEquals("http://127.0.0.1:9/a", h.json("GET", a + "/action", null).get("url").asText());
		assertEquals(21.5, h.json("POST", a + "/control", "21.5").get("val").asDouble());

		String aggregation = "{\"olderThanDays\":0,\"intervalMinutes\":60}";
		h.json("POST", a + "/aggregate?wait=true", aggregation);
		h.json("POST", b + "/aggregate", aggregation);
		JsonNode jobs = h.json("GET", "/api/jobs/jobs", null);
		// The job name ends in the thing's id, the last path segment; a's job was waited for, so
		// it must be listed as done, while b's is not checked.
		String aggregateA = "Aggregate thing " + a.substring(a.lastIndexOf('/') + 1);
		assertTrue(jobs.findParents("name").stream().anyMatch(j -> j.get("name").asText().equals(aggregateA) && j.get("done").asBoolean()), jobs.toString());

		h.json("DELETE", a, null);
		assertEquals(404, h.send("GET", a + "/shares", null).statusCode());
		assertFalse(h.json("GET", "/api/iot/items", null).findValuesAsText("name").contains("hall"));
	}

	@Test
	void pushedValuesComeBackBetweenFromAndToAsDataAndRawRows() throws Exception {
		TestHost h = TestHost.shared();
		JsonNode thing = create(h, "meter");
		String item = "/api/iot/item/" + thing.get("id");
		// The short sleep lets the three pushes get different timestamps, which the from and to
		// filters below split on.
		for (int i = 1; i <= 3; i++) {
			assertEquals(200, push(h, thing.get("uid").asText(), String.valueOf(i)));
			Thread.sleep(5);
		}
		JsonNode data = h.json("GET", item + "/data", null);
		assertEquals("[1.0, 2.0, 3.0]", data.findValuesAsText("val").toString());
		assertEquals("HTTP(127.0.0.1)", data.get(0).get("src").asText());
		long t2 = data.get(1).get("ts").asLong(), t3 = data.get(2).get("ts").asLong();
		// from and to both include their bound: from=t2 gives 2 and 3, to=t2 gives 1 and 2.
		assertEquals("[2.0, 3.0]", h.json("GET", item + "/data?from=" + t2, null).findValuesAsText("val").toString());
		assertEquals("[1.0, 2.0]", h.json("GET", item + "/data?to=" + t2, null).findValuesAsText("val").toString());
		// Raw data is an array of [ts, value] rows.
		assertEquals("[[" + t3 + ",3.0]]", h.send("GET", item + "/rawdata?from=" + t3, null).body());
		assertEquals(404, push(h, "no-such-uid", "1"));
	}

	@Test
	void rawRowsFollowTheTypeOfTheValues() throws Exception {
		TestHost h = TestHost.shared();
		// Pushed body mapped to the value in its raw row: a string stays quoted, a boolean stays,
		// an object with x and y becomes its two numbers, and one with fire true becomes 1. Each
		// body gets a new thing, so each has one row.
		Map<String, String> rows = Map.of("\"on\"", "\"on\"", "true", "true", "{\"x\":8.5,\"y\":47.3}", "8.5,47.3", "{\"fire\":true}", "1");
		for (Map.Entry<String, String> row : rows.entrySet()) {
			JsonNode thing = create(h, "typed");
			String item = "/api/iot/item/" + thing.get("id");
			push(h, thing.get("uid").asText(), row.getKey());
			long ts = h.json("GET", item + "/data", null).get(0).get("ts").asLong();
			assertEquals("[[" + ts + "," + row.getValue() + "]]", h.send("GET", item + "/rawdata", null).body());
		}
	}

	@Test
	void pushSourceIsTheProxyHeaderWhenSetAndSent() throws Exception {
		// The property is cleared in finally, right after the start, so only this host uses the
		// header.
		System.setProperty("lm.net.proxyHeader", "X-Forwarded-For");
		TestHost own;
		try {
			own = TestHost.start();
		} finally {
			System.clearProperty("lm.net.proxyHeader");
		}
		try {
			JsonNode thing = create(own, "door");
			String uid = thing.get("uid").asText();
			// The first push carries the header and takes its value as source; the second, without
			// it, falls back to the client address.
			own.send(own.request("POST", "/api/iot/push/" + uid, "true").header("X-Forwarded-For", "client.example").build(), HttpResponse.BodyHandlers.ofString());
			push(own, uid, "false");
			JsonNode data = own.json("GET", "/api/iot/item/" + thing.get("id") + "/data", null);
			assertEquals("[HTTP(client.example), HTTP(127.0.0.1)]", data.findValuesAsText("src").toString());
		} finally {
			// This host is its own, so the test stops it.
			own.host.stop();
		}
	}
}
