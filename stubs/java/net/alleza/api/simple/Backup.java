// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

import java.util.List;

public class Backup {
	private List<Bookmark> bookmarks;
	private List<Note> notes;
	private List<Todo> todos;

	public List<Bookmark> getBookmarks() { return bookmarks; }

	public void setBookmarks(List<Bookmark> bookmarks) { this.bookmarks = bookmarks; }

	public List<Note> getNotes() { return notes; }

	public void setNotes(List<Note> notes) { this.notes = notes; }

	public List<Todo> getTodos() { return todos; }

	public void setTodos(List<Todo> todos) { this.todos = todos; }
}
