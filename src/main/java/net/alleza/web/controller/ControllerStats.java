/*
 * Returns Stats lists from ServiceFile, either overall or for one user id given in the path.
 */
package net.alleza.web.controller;

import java.util.List;

import net.alleza.api.stats.Stats;
import net.alleza.core.api.file.ServiceFile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/stats")
public class ControllerStats {

	@Autowired
	private ServiceFile serviceFile;

	@RequestMapping(value = "/stats", method = RequestMethod.GET)
	@ResponseBody
	public List<Stats> stats() {
		return serviceFile.stats();
	}

	/**
	 * Overloads the no-argument stats. Spring tells the two apart by path, and a non-numeric
	 * userid fails conversion to long before the service is called.
	 */
	@RequestMapping(value = "/stats/{userid}", method = RequestMethod.GET)
	@ResponseBody
	public List<Stats> stats(@PathVariable(value = "userid") long userid) {
		return serviceFile.stats(userid);
	}
}
