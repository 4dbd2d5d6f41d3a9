// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file.own;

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

/** Files that the user writes here instead of uploading. */
public interface ServiceFileOwn {
	Link linkCreate(LinkCreate create);

	Link linkUpdate(long id, LinkUpdate update);

	Note noteCreate(NoteCreate create);

	Note noteUpdate(long id, NoteUpdate update);

	Task taskCreate(TaskCreate create);

	Task taskUpdate(long id, TaskUpdate update);

	Stream streamCreate(StreamCreate create);

	Stream streamUpdate(long id, StreamUpdate update);
}
