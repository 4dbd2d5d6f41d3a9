// Stand-in for the host program (see README): the links, notes, tasks and streams its one user
// writes, kept as files without bytes in a folder.
package net.alleza.host;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.alleza.api.file.File;
import net.alleza.api.file.FileType;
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
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.file.own.ServiceFileOwn;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFileOwnStandIn implements ServiceFileOwn {

	/** Leaves out the fields that an update leaves out, so they keep their values. */
	private static final ObjectMapper JSON = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

	@Autowired
	private ServiceFileBaseFileStandIn files;
	@Autowired
	private ServiceFileBaseFolderStandIn folders;

	/** Creates the file in the create's folder, with the create's fields. */
	private <T extends File> T create(T file, FileType type, long folderId, Object create) {
		folders.one(folderId);
		file.type = type;
		return files.keep(with(file, create), new byte[0]);
	}

	/** Takes the update's fields into the file id, which must be of this kind. */
	private <T extends File> T update(long id, Class<T> kind, Object update) {
		File file = files.one(id, false);
		if (!kind.isInstance(file)) {
			throw new NotFoundException("No " + kind.getSimpleName() + " " + id);
		}
		return with(kind.cast(file), update);
	}

	private static <T extends File> T with(T file, Object fields) {
		file.tsMod = System.currentTimeMillis();
		try {
			return JSON.updateValue(file, fields);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public Link linkCreate(LinkCreate create) {
		return create(new Link(), FileType.LINK, create.folderId, create);
	}

	@Override
	public Link linkUpdate(long id, LinkUpdate update) {
		return update(id, Link.class, update);
	}

	@Override
	public Note noteCreate(NoteCreate create) {
		return create(new Note(), FileType.NOTE, create.folderId, create);
	}

	@Override
	public Note noteUpdate(long id, NoteUpdate update) {
		return update(id, Note.class, update);
	}

	@Override
	public Task taskCreate(TaskCreate create) {
		return create(new Task(), FileType.TASK, create.folderId, create);
	}

	@Override
	public Task taskUpdate(long id, TaskUpdate update) {
		return update(id, Task.class, update);
	}

	@Override
	public Stream streamCreate(StreamCreate create) {
		return create(new Stream(), FileType.STREAM, create.folderId, create);
	}

	@Override
	public Stream streamUpdate(long id, StreamUpdate update) {
		return update(id, Stream.class, update);
	}
}
