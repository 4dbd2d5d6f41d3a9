// Stand-in for the host program (see README): its files of its one user, their bytes kept in memory
// and, in a folder bound to one on disk, written there.
// The type comes from the name; EXIF can't be read here, so a position is set only by an update.
package net.alleza.host;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.alleza.api.common.OptionExists;
import net.alleza.api.file.File;
import net.alleza.api.file.FileType;
import net.alleza.api.file.FileUpdate;
import net.alleza.api.file.Folder;
import net.alleza.api.file.OrderFile;
import net.alleza.api.user.Token;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.ex.ValidationException;
import net.alleza.core.api.ex.msg.ValidationGenericMsg;
import net.alleza.core.api.file.base.ServiceFileBaseFile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFileBaseFileStandIn implements ServiceFileBaseFile {

	private static final ObjectMapper JSON = new ObjectMapper();

	@Autowired
	private ServiceFileBaseFolderStandIn folders;

	private final AtomicLong ids = new AtomicLong();
	final Map<Long, File> files = new ConcurrentSkipListMap<>();
	final Map<Long, byte[]> bytes = new ConcurrentSkipListMap<>();
	private final Map<Long, Token> tokens = new ConcurrentSkipListMap<>();

	@Override
	public File create(long folderId, String name, Long tsMod, OptionExists optionExists, InputStream in) {
		return create(folderId, name, tsMod, optionExists, in, true);
	}

	/**
	 * With FAIL or none, a name that the folder holds is refused; RENAME numbers the new name. With
	 * toDisk, the file is written to the folder on disk too, where the folder is bound to one.
	 */
	synchronized File create(long folderId, String name, Long tsMod, OptionExists optionExists, InputStream in, boolean toDisk) {
		folders.one(folderId);
		File file = named(folderId, name);
		if (file != null && optionExists == OptionExists.RENAME) {
			String given = name;
			int dot = given.lastIndexOf('.') > 0 ? given.lastIndexOf('.') : given.length();
			for (int i = 1; named(folderId, name) != null; i++) {
				name = given.substring(0, dot) + " (" + i + ")" + given.substring(dot);
			}
			file = null;
		} else if (file != null && optionExists != OptionExists.OVERWRITE) {
			throw new ValidationException(ValidationGenericMsg.EXISTS, name);
		}
		if (file == null) {
			file = new File();
			file.folderId = folderId;
			file.name = name;
		}
		file.tsMod = tsMod != null ? tsMod : System.currentTimeMillis();
		try {
			byte[] content = in.readAllBytes();
			return toDisk ? save(typed(file), content) : keep(typed(file), content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The folder's uploaded file of that name. */
	private File named(long folderId, String name) {
		return files.values().stream().filter(f -> f.folderId == folderId && uploaded(f) && name.equals(f.name)).findFirst().orElse(null);
	}

	/** Whether the file was uploaded: a link, note, task or stream has no bytes on disk and keeps its own type. */
	static boolean uploaded(File file) {
		return file.getClass() == File.class;
	}

	/** An uploaded file's type comes from its name; a link, note, task or stream keeps its own. */
	private static File typed(File file) {
		if (!uploaded(file)) {
			return file;
		}
		file.mimeType = URLConnection.guessContentTypeFromName(file.name);
		String kind = file.mimeType == null ? "" : file.mimeType.replaceAll("/.*", "").toUpperCase();
		file.type = List.of("IMAGE", "AUDIO", "VIDEO").contains(kind) ? FileType.valueOf(kind) : FileType.FILE;
		return file;
	}

	/** Stores the file, with a new id when it has none, and its bytes. */
	<T extends File> T keep(T file, byte[] content) {
		if (file.id == 0) {
			file.id = ids.incrementAndGet();
		}
		file.size = content.length;
		bytes.put(file.id, content);
		files.put(file.id, file);
		return file;
	}

	/** Keeps the file and its bytes, and writes them to its folder on disk where the folder is bound to one. */
	<T extends File> T save(T file, byte[] content) {
		Path path = onDisk(file);
		try {
			if (path != null) {
				Files.write(path, content);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return keep(file, content);
	}

	/** The file's path on disk, or null when its folder is bound to none or it was not uploaded. */
	private Path onDisk(File file) {
		String folder = folders.one(file.folderId).path;
		return folder != null && uploaded(file) ? inside(folder, file.name) : null;
	}

	/** The path of the name in the folder on disk; a name that leads out of the folder is refused. */
	private static Path inside(String folder, String name) {
		Path path = Path.of(folder, name);
		if (!Path.of(folder).normalize().equals(path.normalize().getParent())) {
			throw new ValidationException(ValidationGenericMsg.NAME, name);
		}
		return path;
	}

	/**
	 * Refuses, before anything is dropped, a name that another uploaded file in the folder has, as an
	 * upload does, or that would lead the file out of that folder on disk.
	 */
	private void refuse(long folderId, File file, String name) {
		String folder = folders.one(folderId).path;
		if (!uploaded(file)) {
			return;
		}
		File other = named(folderId, name);
		if (other != null && other != file) {
			throw new ValidationException(ValidationGenericMsg.EXISTS, name);
		}
		if (folder != null) {
			inside(folder, name);
		}
	}

	/** Deletes the file at path on disk, where there is one. */
	private static void drop(Path path) {
		try {
			if (path != null) {
				Files.deleteIfExists(path);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public File one(long id, boolean details) {
		File file = files.get(id);
		if (file == null) {
			throw new NotFoundException("No file " + id);
		}
		return file;
	}

	@Override
	public File update(long id, FileUpdate fileUpdate, boolean details) {
		File file = one(id, details);
		if (fileUpdate.name != null) {
			refuse(file.folderId, file, fileUpdate.name);
			drop(onDisk(file));
			file.name = fileUpdate.name;
			save(typed(file), bytes.get(id));
		}
		file.lat = fileUpdate.lat != null ? fileUpdate.lat : file.lat;
		file.lon = fileUpdate.lon != null ? fileUpdate.lon : file.lon;
		return file;
	}

	@Override
	public void delete(long id) {
		drop(onDisk(one(id, false)));
		files.remove(id);
		bytes.remove(id);
		tokens.remove(id);
	}

	/** The file's token, made on the first call. */
	@Override
	public Token tokenCrup(long id) {
		one(id, false);
		return tokens.computeIfAbsent(id, fileId -> {
			Token token = new Token();
			token.token = UUID.randomUUID().toString();
			token.fileId = fileId;
			return token;
		});
	}

	@Override
	public Folder folder(long id) {
		return folders.one(one(id, false).folderId);
	}

	@Override
	public void move(long id, long targetFolderId) {
		File file = one(id, false);
		refuse(targetFolderId, file, file.name);
		drop(onDisk(file));
		file.folderId = targetFolderId;
		save(file, bytes.get(id));
	}

	@Override
	public File copy(long id, long targetFolderId) {
		File file = one(id, false);
		if (uploaded(file)) {
			// As an upload with RENAME: a name that the folder holds already is numbered.
			File copy = create(targetFolderId, file.name, file.tsMod, OptionExists.RENAME, new ByteArrayInputStream(bytes.get(id)), true);
			copy.lat = file.lat;
			copy.lon = file.lon;
			return copy;
		}
		folders.one(targetFolderId);
		File copy = JSON.convertValue(file, file.getClass());
		copy.id = 0;
		copy.folderId = targetFolderId;
		return save(copy, bytes.get(id));
	}

	/** Takes the size from the bytes again, and an uploaded file's type from its name. */
	@Override
	public File reindex(long id) {
		File file = one(id, false);
		return keep(typed(file), bytes.get(id));
	}

	@Override
	public List<File> all(long folderId, Pi pi, FileType fileType, boolean details) {
		folders.one(folderId);
		return page(f -> f.folderId == folderId, pi, fileType);
	}

	@Override
	public List<File> search(long folderId, String searchString, Pi pi, FileType fileType, boolean details) {
		String part = searchString.toLowerCase();
		return page(f -> f.name != null && f.name.toLowerCase().contains(part) && folders.below(f.folderId, folderId), pi, fileType);
	}

	/** FILE stands for files of every type. */
	private List<File> page(Predicate<File> filter, Pi pi, FileType fileType) {
		Comparator<File> order = pi.order == OrderFile.SIZE ? Comparator.comparingLong(f -> f.size)
				: pi.order == OrderFile.TSMOD ? Comparator.comparingLong(f -> f.tsMod) : Comparator.comparing(f -> f.name, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		return Paging.page(files.values().stream().filter(f -> (fileType == FileType.FILE || f.type == fileType) && filter.test(f)), pi, order.thenComparingLong(File::getId));
	}

	@Override
	public List<File> geo(long folderId) {
		return files.values().stream().filter(f -> f.lat != null && f.lon != null && folders.below(f.folderId, folderId)).collect(Collectors.toList());
	}
}
