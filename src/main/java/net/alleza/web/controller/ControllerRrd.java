/*
 * Returns the Rrd groups from ServiceRrd as JSON and streams one Rrd file by its string id through
 * an HttpStreamer.
 */
package net.alleza.web.controller;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.api.rrd.RrdGroup;
import net.alleza.core.api.rrd.ServiceRrd;
import net.alleza.web.controller.tools.HttpStreamer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/rrd")
public class ControllerRrd {

	@Autowired
	private ServiceRrd serviceRrd;

	@RequestMapping(value = "/groups", method = RequestMethod.GET)
	@ResponseBody
	public List<RrdGroup> groups(HttpServletResponse response) throws IOException {
		return serviceRrd.groups();
	}

	/**
	 * GET and HEAD both reach this handler, and the method is not passed on separately. The
	 * service receives only the HttpStreamer, which wraps both the request and the response.
	 */
	@RequestMapping(value = "/file/{id}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void file(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") String id)
			throws IOException {
		serviceRrd.file(id, new HttpStreamer(req, res));
	}
}
