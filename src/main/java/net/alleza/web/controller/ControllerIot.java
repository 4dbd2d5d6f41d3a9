/*
 * Exposes things and their sensor data over HTTP under /api/iot, forwarding most requests to the
 * injected ServiceIot and returning its result. Two handlers, control and push, read the body as
 * raw UTF-8 text instead of a bound object and leave parsing to the service. Push also tags the
 * data with a source string built from the client address or a configured proxy header. Data can
 * be read either as LmValue objects that Spring serializes or, through rawdata, as a compact
 * stream of timestamp rows written with a shared JsonFactory.
 */
package net.alleza.web.controller;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
import net.alleza.core.api.ex.ValidationException;
import net.alleza.core.api.iot.ServiceIot;
import net.alleza.web.controller.tools.ResponseToolkit;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/api/iot")
public class ControllerIot
{
	/**
	 * Names a request header that carries the client address behind a proxy. An empty value turns
	 * the lookup off and keeps the socket address.
	 */
	@Value("${lm.net.proxyHeader}")
	private String proxyHeader;
	
	@Autowired
	private ServiceIot serviceIot;
	
	/**
	 * Created once and shared by all requests. Each rawdata call makes its own generator from it.
	 */
	private JsonFactory jsonFactory = new JsonFactory();

	@RequestMapping(value="/item",method=RequestMethod.POST)
	public @ResponseBody Thing itemCreate(@RequestBody ThingCreate iotCreate) {
		return serviceIot.itemCreate(iotCreate);
	}

	@RequestMapping(value="/item/{id}",method=RequestMethod.POST)
	public @ResponseBody Thing itemUpdate(@PathVariable("id") long id, @RequestBody ThingUpdate iotUpdate) {
		return serviceIot.itemUpdate(id, iotUpdate);
	}

	/**
	 * A void return plus an HttpServletResponse parameter tells Spring the response is handled, so
	 * no view is resolved and the body stays empty.
	 */
	@RequestMapping(value="/item/{id}",method=RequestMethod.DELETE)
	public void itemDelete(@PathVariable("id") long id, HttpServletResponse res) {
		serviceIot.itemDelete(id);
	}

	/**
	 * The POST and GET itemShares overloads share one path and differ by method. The POST result
	 * is whatever itemSharesUpdate returns.
	 */
	@RequestMapping(value="/item/{id}/shares",method=RequestMethod.POST)
	public @ResponseBody Collection<User> itemShares(@PathVariable("id") long id, @RequestBody Collection<User> shares) {
		return serviceIot.itemSharesUpdate(id, shares);
	}
	
	@RequestMapping(value="/item/{id}/pull",method=RequestMethod.POST)
	public @ResponseBody PullConfig itemPull(@PathVariable("id") long id, @RequestBody PullConfig pullConfig) throws IOException {
		return serviceIot.itemPullConfigUpdate(id, pullConfig);
	}
	
	@RequestMapping(value="/item/{id}/action",method=RequestMethod.POST)
	public @ResponseBody IotAction itemActionUpdate(@PathVariable("id") long id, @RequestBody IotAction controlDetails) throws IOException {
		return serviceIot.itemActionUpdate(id, controlDetails);
	}
	
	/**
	 * The body is not bound to a type. Its UTF-8 text goes to the service as is, which decides how
	 * to read it for this thing.
	 */
	@RequestMapping(value="/item/{id}/control",method=RequestMethod.POST)
	public @ResponseBody LmValue itemControl(@PathVariable("id") long id, HttpServletRequest req) throws IOException {
		String jsonBody = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
		return serviceIot.control(id, jsonBody);
	}
	
	/**
	 * A missing wait flag binds as false for the primitive boolean and is passed to
	 * dataAggregateAsync along with the aggregation.
	 */
	@RequestMapping(value="/item/{id}/aggregate", method=RequestMethod.POST)
	public void itemAggregate(@PathVariable("id") long id, @RequestParam(value="wait", required=false) boolean wait, @RequestBody DataAggregation dataAggregation, HttpServletResponse res) throws ValidationException {
		serviceIot.dataAggregateAsync(id, dataAggregation, wait);
	}
	
	/**
	 * Keyed by the sensor uid string rather than a numeric thing id. The body is forwarded as
	 * UTF-8 text.
	 */
	@RequestMapping(value="/push/{sensorUid}", method=RequestMethod.POST)
	public void dataPush(@PathVariable("sensorUid") String sensorUid, HttpServletRequest req, HttpServletResponse res) throws IOException, ValidationException {
		String srcAdr = req.getRemoteAddr();
		// The configured header overrides the socket address only when the request carries it. Its
		// value is taken verbatim, so a header listing several hops is kept whole. For a client
		// whose address is A, the source becomes HTTP(A).
		if (!proxyHeader.isEmpty()) {
			String proxyAdr = req.getHeader(proxyHeader);
			if (proxyAdr != null) {
				srcAdr = proxyAdr;
			}
		}
		String src = "HTTP(" + srcAdr + ")";
		String jsonBody = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
		serviceIot.push(src, sensorUid, jsonBody);
	}
	
	/**
	 * Both flags bind as false when absent, so a bare request passes false, false to the service.
	 */
	@RequestMapping(value="/items",method=RequestMethod.GET)
	public @ResponseBody List<Thing> items(@RequestParam(value="hideOwn", required=false) boolean hideOwn, @RequestParam(value="hideForeign", required=false) boolean hideForeign) {
		return serviceIot.items(hideOwn, hideForeign);
	}
	
	@RequestMapping(value="/item/{id}/shares",method=RequestMethod.GET)
	public @ResponseBody Collection<User> itemShares(@PathVariable("id") long id) {
		return serviceIot.itemShares(id);
	}
	
	@RequestMapping(value="/item/{id}/pull",method=RequestMethod.GET)
	public @ResponseBody PullConfig itemPull(@PathVariable("id") long id) throws IOException {
		return serviceIot.itemPullConfig(id);
	}
	
	@RequestMapping(value="/item/{id}/action",method=RequestMethod.GET)
	public @ResponseBody IotAction itemAction(@PathVariable("id") long id) throws IOException {
		return serviceIot.itemAction(id);
	}
	
	/**
	 * from and to are epoch milliseconds. Boxed Long lets an absent bound reach the service as a
	 * null Date: from=0 becomes the epoch start, and an omitted to leaves the upper bound null.
	 */
	@RequestMapping(value="/item/{id}/data",method=RequestMethod.GET)
	public @ResponseBody List<LmValue> itemData(@PathVariable("id") long id, @RequestParam(value="from", required=false) Long from, @RequestParam(value="to", required=false) Long to) throws IOException {
		Date dateFrom = from == null ? null : new Date(from);
		Date dateTo = to == null ? null : new Date(to);
		return serviceIot.getData(id, dateFrom, dateTo);
	}
	
	@RequestMapping(value="/item/{id}/rawdata",method=RequestMethod.GET)
	public void itemRawData(@PathVariable("id") long id, @RequestParam(value="from", required=false) Long from, @RequestParam(value="to", required=false) Long to, HttpServletResponse res) throws IOException {
		Date dateFrom = from == null ? null : new Date(from);
		Date dateTo = to == null ? null : new Date(to);
		List<LmValue> sensorDatas = serviceIot.getData(id, dateFrom, dateTo);
		
		// Streams [timestamp, value...] pairs; the value type is taken from the first element
		ResponseToolkit.setResponseHeadersForJSON(res);
		// Headers are set before anything is written to the output stream, since they cannot
		// change once the body starts. Every row starts with epoch milliseconds, so two LmNumber
		// readings give [[t1,v1],[t2,v2]].
		JsonGenerator g = jsonFactory.createGenerator(res.getOutputStream());
		g.writeStartArray();
		// An empty list yields just []. A first element of none of the five handled types also
		// yields [].
		if (sensorDatas.size() > 0) {
			// Each branch casts every element to the first one's type, so the list must hold a
			// single subclass. A differing element would throw ClassCastException after part of
			// the array is already written.
			if (sensorDatas.get(0) instanceof LmNumber) {
				for (LmValue sd : sensorDatas) {
					g.writeStartArray();
					g.writeNumber(sd.getTs().getTime());
					g.writeNumber(((LmNumber)sd).getVal());
					g.writeEndArray();
				}
			} else if (sensorDatas.get(0) instanceof LmString) {
				for (LmValue sd : sensorDatas) {
					g.writeStartArray();
					g.writeNumber(sd.getTs().getTime());
					g.writeString(((LmString)sd).getVal());
					g.writeEndArray();
				}
			} else if (sensorDatas.get(0) instanceof LmBoolean) {
				for (LmValue sd : sensorDatas) {
					g.writeStartArray();
					g.writeNumber(sd.getTs().getTime());
					g.writeBoolean(((LmBoolean)sd).isVal());
					g.writeEndArray();
				}
			} else if (sensorDatas.get(0) instanceof LmCoordinate) {
				// Coordinate rows carry three numbers: timestamp, x, then y.
				for (LmValue sd : sensorDatas) {
					g.writeStartArray();
					g.writeNumber(sd.getTs().getTime());
					g.writeNumber(((LmCoordinate)sd).getX());
					g.writeNumber(((LmCoordinate)sd).getY());
					g.writeEndArray();
				}
			} else if (sensorDatas.get(0) instanceof LmFire) {
				for (LmValue sd : sensorDatas) {
					g.writeStartArray();
					g.writeNumber(sd.getTs().getTime());
					// LmFire rows carry no value of their own here, so a constant 1 keeps the row
					// shape of a timestamp followed by a number.
					g.writeNumber(1);
					g.writeEndArray();
				}
			}
		}
		g.writeEndArray();
		// Flush pushes the generator's buffered output into the response. The generator itself is
		// not closed.
		g.flush();
	}
}
