/*
 * Exposes create and update operations for links, notes, tasks and streams under /api/f, each as a
 * thin pass-through to ServiceFileOwn. Every handler binds a JSON request body through
 * @RequestBody and returns the service's result serialized through @ResponseBody, so no logic
 * lives here. Creates post to a bare path, and updates post to the same path with the item's
 * numeric id appended, both using POST.
 */
package net.alleza.web.controller;

import net.alleza.api.file.own.Link;
import net.alleza.api.file.own.LinkCreate;
import net.alleza.api.file.own.LinkUpdate;
import net.alleza.api.file.own.Note;
import net.alleza.api.file.own.NoteCreate;
import net.alleza.api.file.own.NoteUpdate;
import net.alleza.api.file.own.Stream;
import net.alleza.api.file.own.StreamCreate;
import net.alleza.api.file.own.StreamUpdate;
import net.alleza.api.file.own.Task;
import net.alleza.api.file.own.TaskCreate;
import net.alleza.api.file.own.TaskUpdate;
import net.alleza.core.api.file.own.ServiceFileOwn;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/f")
public class ControllerFileOwn {

	/**
	 * The only state this controller holds, shared by every handler.
	 */
	@Autowired
	private ServiceFileOwn serviceFileOwn;

	@RequestMapping(value = "/link", method = RequestMethod.POST)
	@ResponseBody
	public Link linkCreate(@RequestBody LinkCreate create) {
		return serviceFileOwn.linkCreate(create);
	}

	/**
	 * Updates use POST rather than PUT; the id comes from the path and the changed fields from the
	 * body, and both reach the service as given.
	 */
	@RequestMapping(value = "/link/{id}", method = RequestMethod.POST)
	@ResponseBody
	public Link linkUpdate(@PathVariable("id") long id, @RequestBody LinkUpdate update) {
		return serviceFileOwn.linkUpdate(id, update);
	}

	@RequestMapping(value = "/note", method = RequestMethod.POST)
	@ResponseBody
	public Note noteCreate(@RequestBody NoteCreate create) {
		return serviceFileOwn.noteCreate(create);
	}

	@RequestMapping(value = "/note/{id}", method = RequestMethod.POST)
	@ResponseBody
	public Note noteUpdate(@PathVariable("id") long id, @RequestBody NoteUpdate update) {
		return serviceFileOwn.noteUpdate(id, update);
	}

	@RequestMapping(value = "/task", method = RequestMethod.POST)
	@ResponseBody
	public Task taskCreate(@RequestBody TaskCreate create) {
		return serviceFileOwn.taskCreate(create);
	}

	@RequestMapping(value = "/task/{id}", method = RequestMethod.POST)
	@ResponseBody
	public Task taskUpdate(@PathVariable("id") long id, @RequestBody TaskUpdate update) {
		return serviceFileOwn.taskUpdate(id, update);
	}

	@RequestMapping(value = "/stream", method = RequestMethod.POST)
	@ResponseBody
	public Stream streamCreate(@RequestBody StreamCreate create) {
		return serviceFileOwn.streamCreate(create);
	}

	/**
	 * POST /api/f/stream/{id} does not clash with the GET and HEAD stream download in
	 * ControllerFileStream, because that path has an extra filename segment.
	 */
	@RequestMapping(value = "/stream/{id}", method = RequestMethod.POST)
	@ResponseBody
	public Stream streamUpdate(@PathVariable("id") long id, @RequestBody StreamUpdate update) {
		return serviceFileOwn.streamUpdate(id, update);
	}
}
