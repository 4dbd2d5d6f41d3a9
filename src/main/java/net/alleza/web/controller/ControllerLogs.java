/*
 * Lists the available log files and streams one by id through an HttpStreamer, delegating both
 * calls to ServiceLogs under /api/logs.
 */
package net.alleza.web.controller;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.api.logs.Logfile;
import net.alleza.core.api.log.ServiceLogs;
import net.alleza.web.controller.tools.HttpStreamer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/logs")
public class ControllerLogs {

	@Autowired
	private ServiceLogs serviceLogs;

	@RequestMapping(value = "/logfiles", method = RequestMethod.GET)
	@ResponseBody
	public List<Logfile> logfiles() {
		return serviceLogs.logfiles();
	}

	/**
	 * GET and HEAD share this handler, and unlike the file streams no method flag is passed. The
	 * streamer carries the request itself, and the bytes path value goes to the service unchanged.
	 */
	@RequestMapping(value = "/logfile/{id}/{bytes}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void logfile(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") String id,
			@PathVariable(value = "bytes") long bytes) throws IOException {
		serviceLogs.logfile(id, bytes, new HttpStreamer(req, res));
	}
}
