/*
 * Lists background jobs and cancels one by its string id, delegating both to ServiceJobs under
 * /api/jobs.
 */
package net.alleza.web.controller;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.alleza.api.jobs.BackgroundJob;
import net.alleza.core.api.job.ServiceJobs;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/jobs")
public class ControllerJobs {

	@Autowired
	private ServiceJobs serviceJobs;

	@RequestMapping(value = "/jobs", method = RequestMethod.GET)
	@ResponseBody
	public List<BackgroundJob> jobs() {
		return serviceJobs.jobs();
	}

	/**
	 * Because this void handler takes an HttpServletResponse, Spring treats the response as
	 * handled and resolves no view, so a successful cancel returns an empty response.
	 */
	@RequestMapping(value = "/job/{id}", method = RequestMethod.DELETE)
	public void jobCancel(@PathVariable(value = "id") String id, HttpServletResponse res) {
		serviceJobs.jobCancel(id);
	}
}
