// Stand-in for the host program (see README): its IoT things and their values, kept in memory for
// its one user. Pulling from a thing can't happen here: its pull config and action are only stored.
package net.alleza.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import net.alleza.api.iot.DataAggregation;
import net.alleza.api.iot.IotAction;
import net.alleza.api.iot.PullConfig;
import net.alleza.api.iot.Thing;
import net.alleza.api.iot.ThingCreate;
import net.alleza.api.iot.ThingUpdate;
import net.alleza.api.iot.data.LmBoolean;
import net.alleza.api.iot.data.LmCoordinate;
import net.alleza.api.iot.data.LmFire;
import net.alleza.api.iot.data.LmNumber;
import net.alleza.api.iot.data.LmString;
import net.alleza.api.iot.data.LmValue;
import net.alleza.api.user.User;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.ex.ValidationException;
import net.alleza.core.api.ex.msg.ValidationGenericMsg;
import net.alleza.core.api.iot.ServiceIot;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceIotStandIn implements ServiceIot {

	private static class Entry {
		Thing thing = new Thing();
		Collection<User> shares = new ArrayList<>();
		PullConfig pull;
		IotAction action;
		final List<LmValue> values = new ArrayList<>();
	}

	private static final ObjectMapper JSON = new ObjectMapper();

	@Autowired
	private ServiceJobsStandIn jobs;

	private final Map<Long, Entry> things = new ConcurrentSkipListMap<>();
	private long ids;

	private Entry entry(long id) {
		Entry entry = things.get(id);
		if (entry == null) {
			throw new NotFoundException("No thing " + id);
		}
		return entry;
	}

	@Override
	public synchronized Thing itemCreate(ThingCreate thingCreate) {
		Entry entry = new Entry();
		entry.thing.id = ++ids;
		entry.thing.uid = UUID.randomUUID().toString();
		entry.thing.name = thingCreate.name;
		things.put(entry.thing.id, entry);
		return entry.thing;
	}

	@Override
	public Thing itemUpdate(long id, ThingUpdate thingUpdate) {
		Thing thing = entry(id).thing;
		thing.name = thingUpdate.name;
		return thing;
	}

	@Override
	public void itemDelete(long id) {
		if (things.remove(id) == null) {
			throw new NotFoundException("No thing " + id);
		}
	}

	/** The one user owns every thing, so none is foreign. */
	@Override
	public List<Thing> items(boolean hideOwn, boolean hideForeign) {
		return hideOwn ? new ArrayList<>() : things.values().stream().map(entry -> entry.thing).collect(Collectors.toList());
	}

	@Override
	public Collection<User> itemShares(long id) {
		return entry(id).shares;
	}

	@Override
	public Collection<User> itemSharesUpdate(long id, Collection<User> shares) {
		return entry(id).shares = new ArrayList<>(shares);
	}

	@Override
	public PullConfig itemPullConfig(long id) {
		return entry(id).pull;
	}

	@Override
	public PullConfig itemPullConfigUpdate(long id, PullConfig pullConfig) {
		return entry(id).pull = pullConfig;
	}

	@Override
	public IotAction itemAction(long id) {
		return entry(id).action;
	}

	@Override
	public IotAction itemActionUpdate(long id, IotAction action) {
		return entry(id).action = action;
	}

	/** The thing can't be reached here: answers the value that the body gives, as if read back. */
	@Override
	public LmValue control(long id, String jsonBody) {
		entry(id);
		return value(parse(jsonBody), "control", new Date());
	}

	/** Replaces the numbers older than the given days by their mean per interval. */
	@Override
	public void dataAggregateAsync(long id, DataAggregation aggregation, boolean wait) {
		List<LmValue> values = entry(id).values;
		long before = System.currentTimeMillis() - aggregation.olderThanDays * 86400000L;
		long interval = Math.max(1, aggregation.intervalMinutes) * 60000L;
		jobs.start("Aggregate thing " + id, wait, () -> {
			synchronized (values) {
				Map<Long, List<LmNumber>> buckets = values.stream().filter(v -> v instanceof LmNumber && v.ts.getTime() < before)
						.map(v -> (LmNumber) v).collect(Collectors.groupingBy(v -> v.ts.getTime() / interval * interval));
				buckets.forEach((start, numbers) -> {
					LmNumber mean = new LmNumber();
					mean.val = numbers.stream().mapToDouble(LmNumber::getVal).average().getAsDouble();
					mean.ts = new Date(start);
					mean.src = "aggregate";
					values.removeAll(numbers);
					values.add(mean);
				});
				values.sort(Comparator.comparing(LmValue::getTs));
			}
		});
	}

	/** The body is one value or an array of values, all stamped with the time they arrive. */
	@Override
	public void push(String src, String uid, String jsonBody) {
		Entry entry = things.values().stream().filter(e -> e.thing.uid.equals(uid)).findFirst()
				.orElseThrow(() -> new NotFoundException("No thing with uid " + uid));
		JsonNode body = parse(jsonBody);
		Date ts = new Date();
		List<LmValue> values = new ArrayList<>();
		for (JsonNode node : body.isArray() ? body : JSON.createArrayNode().add(body)) {
			values.add(value(node, src, ts));
		}
		synchronized (entry.values) {
			entry.values.addAll(values);
		}
	}

	@Override
	public List<LmValue> getData(long id, Date from, Date to) {
		List<LmValue> values = entry(id).values;
		synchronized (values) {
			return values.stream().filter(v -> (from == null || !v.ts.before(from)) && (to == null || !v.ts.after(to)))
					.collect(Collectors.toList());
		}
	}

	private static JsonNode parse(String json) {
		try {
			return JSON.readTree(json);
		} catch (IOException e) {
			throw new ValidationException(ValidationGenericMsg.PARSE, e.getMessage());
		}
	}

	// A number, string or boolean; {"x":..,"y":..} is a coordinate and {"fire":true} a fire event.
	private static LmValue value(JsonNode node, String src, Date ts) {
		LmValue value;
		if (node.isNumber()) {
			LmNumber number = new LmNumber();
			number.val = node.doubleValue();
			value = number;
		} else if (node.isTextual()) {
			LmString string = new LmString();
			string.val = node.textValue();
			value = string;
		} else if (node.isBoolean()) {
			LmBoolean bool = new LmBoolean();
			bool.val = node.booleanValue();
			value = bool;
		} else if (node.path("x").isNumber() && node.path("y").isNumber()) {
			LmCoordinate coordinate = new LmCoordinate();
			coordinate.x = node.get("x").doubleValue();
			coordinate.y = node.get("y").doubleValue();
			value = coordinate;
		} else if (node.path("fire").asBoolean()) {
			value = new LmFire();
		} else {
			throw new ValidationException(ValidationGenericMsg.PARSE, node.toString());
		}
		value.ts = ts;
		value.src = src;
		return value;
	}
}
