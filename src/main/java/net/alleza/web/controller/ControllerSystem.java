/*
 * Passes system info, shutdown and path-browsing requests straight to ServiceSystem under
 * /api/system.
 */
package net.alleza.web.controller;

import java.util.List;

import net.alleza.api.system.BrowsePath;
import net.alleza.api.system.Info;
import net.alleza.core.api.system.ServiceSystem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/system")
public class ControllerSystem {

	@Autowired
	private ServiceSystem serviceSystem;

	/**
	 * No method is set, so a request to /info with any HTTP method returns the info.
	 */
	@RequestMapping(value = "/info")
	@ResponseBody
	public Info info() {
		return serviceSystem.info();
	}

	@RequestMapping(value = "/shutdown", method = RequestMethod.POST)
	@ResponseBody
	public void shutdown() {
		serviceSystem.shutdown();
	}

	@RequestMapping(value = "/browsePath", method = RequestMethod.GET)
	@ResponseBody
	public List<BrowsePath> browsePath(@RequestParam(value = "path", required = false) String path) {
		return serviceSystem.browsePath(path);
	}
}
