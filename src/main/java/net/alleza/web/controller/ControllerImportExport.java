package net.alleza.web.controller;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.api.simple.Backup;
import net.alleza.api.simple.Bookmark;
import net.alleza.api.simple.BookmarkCrup;
import net.alleza.api.simple.Note;
import net.alleza.api.simple.NoteCrup;
import net.alleza.api.simple.Todo;
import net.alleza.api.simple.TodoCrup;
import net.alleza.core.api.ex.ValidationException;
import net.alleza.core.api.ex.msg.ValidationGenericMsg;
import net.alleza.core.api.simple.ServiceBookmark;
import net.alleza.core.api.simple.ServiceNote;
import net.alleza.core.api.simple.ServiceTodo;
import net.alleza.web.controller.tools.ResponseToolkit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/api/port")
public class ControllerImportExport
{
	@Autowired
	private ServiceBookmark serviceBookmark;
	
	@Autowired
	private ServiceNote serviceNote;
	
	@Autowired
	private ServiceTodo serviceTodo;
	
	@RequestMapping(value="/export",method=RequestMethod.GET)
	public @ResponseBody Backup export(HttpServletResponse response) throws IOException {
		Backup backup = new Backup();
		backup.setBookmarks(serviceBookmark.getAll());
		backup.setNotes(serviceNote.getAll());
		backup.setTodos(serviceTodo.getAll());
		
		// Headers are set here, before return, because Spring writes the Backup body only after
		// the method returns.
		ResponseToolkit.setResponseFileDownload(response, "AlleZaExport.json");
		
		return backup;
	}
	
	/**
	 * Declared transactional, joining a caller's transaction or starting one. It rolls back on
	 * IOException as well as on the unchecked exceptions Spring rolls back on by default.
	 */
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor=IOException.class)
	@RequestMapping(value="/import",method=RequestMethod.POST)
	public void importBackup(HttpServletResponse response, HttpServletRequest req) throws IOException {
		Backup backup = null;
		// Any read or parse failure, such as malformed JSON or an empty body, surfaces as a
		// ValidationException with the PARSE message and the parser's text.
		try {
			try (InputStream in = req.getInputStream()) {
				ObjectMapper mapper = new ObjectMapper();
				// Unknown JSON fields are ignored, so a backup carrying extra properties still
				// loads.
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				backup = mapper.readValue(in,Backup.class);
			}
		} catch (Exception e) {
			throw new ValidationException(ValidationGenericMsg.PARSE, e.getMessage());
		}
		// readValue gives null when the body is the JSON literal null, and nothing is imported in
		// that case.
		if (null == backup) {
			return;
		}
		
		// Each section is optional, and an absent list is skipped.
		if (backup.getBookmarks() != null) {
			for (Bookmark bm : backup.getBookmarks()) {
				importBookmark(bm);
			}
		}
		
		if (backup.getNotes() != null) {
			for (Note note : backup.getNotes()) {
				importNote(note);
			}
		}
		
		if (backup.getTodos() != null) {
			for (Todo todo : backup.getTodos()) {
				importTodo(todo);
			}
		}
	}
	
	/**
	 * Only the name, the URL and the label's name carry over. The label is matched by name, not by
	 * any exported id.
	 */
	private void importBookmark(Bookmark importBookmark) {
		long labelID = serviceBookmark.labelIdGetWithCreate(importBookmark.getLabel().getName());
		BookmarkCrup crup = new BookmarkCrup();
		crup.setName(importBookmark.getName());
		crup.setUrl(importBookmark.getUrl());
		crup.setLabelId(labelID);
		serviceBookmark.itemCreate(crup);
	}
	
	/**
	 * Copies name and content only, then creates the note under the label id resolved from the
	 * label name.
	 */
	private void importNote(Note importNote) {
		long labelID = serviceNote.labelIdGetWithCreate(importNote.getLabel().getName());
		NoteCrup crup = new NoteCrup();
		crup.setName(importNote.getName());
		crup.setContent(importNote.getContent());
		crup.setLabelId(labelID);
		serviceNote.itemCreate(crup);
	}
	
	/**
	 * Copies name and done flag only. As with the others, the new item is tied to a label id
	 * resolved from the label name.
	 */
	private void importTodo(Todo importTodo) {
		long labelID = serviceTodo.labelIdGetWithCreate(importTodo.getLabel().getName());
		TodoCrup crup = new TodoCrup();
		crup.setName(importTodo.getName());
		crup.setDone(importTodo.isDone());
		crup.setLabelId(labelID);
		serviceTodo.itemCreate(crup);
	}
}
