// Stand-in for the host program (see README): its folders of its one user, kept in memory (id 0 is
// the root). A folder bound to a path on disk is read from it on sync; it is not watched.
package net.alleza.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.alleza.api.common.OptionExists;
import net.alleza.api.file.File;
import net.alleza.api.file.Folder;
import net.alleza.api.file.FolderCreate;
import net.alleza.api.file.FolderShare;
import net.alleza.api.file.FolderUpdate;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.ex.ValidationException;
import net.alleza.core.api.ex.msg.ValidationGenericMsg;
import net.alleza.core.api.file.base.ServiceFileBaseFolder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFileBaseFolderStandIn implements ServiceFileBaseFolder {

	private static final Comparator<Folder> BY_NAME = Comparator.comparing(Folder::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)).thenComparing(Folder::getId);

	@Autowired
	private ServiceFileBaseFileStandIn files;
	@Autowired
	private ServiceJobsStandIn jobs;

	private final AtomicLong ids = new AtomicLong();
	final Map<Long, Folder> folders = new ConcurrentSkipListMap<>();
	private final Map<Long, FolderShare> shares = new ConcurrentSkipListMap<>();

	@Override
	public Folder one(long id) {
		Folder folder = folders.get(id);
		if (folder == null) {
			throw new NotFoundException("No folder " + id);
		}
		return folder;
	}

	@Override
	public Folder create(FolderCreate folderCreate) {
		return add(folderCreate.parentId, folderCreate.name, null);
	}

	@Override
	public Folder createFS(FolderCreate folderCreate) {
		Path path = Path.of(folderCreate.path).toAbsolutePath();
		if (!Files.isDirectory(path)) {
			throw new NotFoundException("No folder on disk " + path);
		}
		return add(folderCreate.parentId, folderCreate.name != null ? folderCreate.name : path.getFileName().toString(), path.toString());
	}

	private Folder add(long parentId, String name, String path) {
		if (parentId != 0) {
			one(parentId);
		}
		Folder folder = new Folder();
		folder.id = ids.incrementAndGet();
		folder.parentId = parentId;
		folder.name = name;
		folder.path = path;
		folders.put(folder.id, folder);
		return folder;
	}

	@Override
	public void syncAsync(long id, boolean wait) {
		Folder folder = one(id);
		jobs.start("Sync " + folder.name, wait, () -> sync(folder));
	}

	/** Reads the files and folders on disk into the folder and the folders below, and drops the files gone from disk; links, notes, tasks and streams stay. */
	void sync(Folder folder) {
		if (folder.path == null) {
			return;
		}
		Set<String> names = new HashSet<>();
		// Only the files known before the listing may be dropped, not those uploaded while it runs.
		Set<Long> known = files.files.values().stream().filter(f -> f.folderId == folder.id).map(File::getId).collect(Collectors.toSet());
		try (Stream<Path> entries = Files.list(Path.of(folder.path))) {
			for (Path entry : (Iterable<Path>) entries::iterator) {
				String name = entry.getFileName().toString();
				if (Files.isDirectory(entry)) {
					sync(folders.values().stream().filter(f -> f.parentId == folder.id && name.equals(f.name) || entry.toString().equals(f.path)).findFirst().orElseGet(() -> add(folder.id, name, entry.toString())));
				} else {
					names.add(name);
					try (InputStream in = Files.newInputStream(entry)) {
						files.create(folder.id, name, Files.getLastModifiedTime(entry).toMillis(), OptionExists.OVERWRITE, in, false);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.files.values().removeIf(f -> known.contains(f.id) && f.folderId == folder.id && ServiceFileBaseFileStandIn.uploaded(f) && !names.contains(f.name));
	}

	@Override
	public Folder update(long id, FolderUpdate folderUpdate) {
		Folder folder = one(id);
		folder.name = folderUpdate.name;
		return folder;
	}

	/** Deletes the folder with the folders and files below it. */
	@Override
	public void delete(long id) {
		one(id);
		for (Folder child : all(id, false, false)) {
			delete(child.id);
		}
		files.files.values().removeIf(f -> f.folderId == id);
		folders.remove(id);
		shares.remove(id);
	}

	@Override
	public void unbind(long id) {
		one(id).path = null;
	}

	@Override
	public void move(long id, long targetFolderId) {
		Folder folder = one(id);
		outside(id, targetFolderId);
		folder.parentId = targetFolderId;
	}

	/** Copies the folder, unbound, with the folders and files below it. */
	@Override
	public void copy(long id, long targetFolderId) {
		outside(id, targetFolderId);
		List<Folder> children = all(id, false, false);
		Folder copy = add(targetFolderId, one(id).name, null);
		for (Folder child : children) {
			copy(child.id, copy.id);
		}
		files.files.values().stream().filter(f -> f.folderId == id).collect(Collectors.toList()).forEach(f -> files.copy(f.id, copy.id));
	}

	@Override
	public FolderShare share(long id) {
		one(id);
		return shares.computeIfAbsent(id, none -> new FolderShare());
	}

	@Override
	public FolderShare shareUpdate(long id, FolderShare share) {
		one(id);
		shares.put(id, share);
		return share;
	}

	/** The one user owns every folder, so hideOwn hides all and hideForeign none. */
	@Override
	public List<Folder> all(long parentId, boolean hideOwn, boolean hideForeign) {
		if (parentId != 0) {
			one(parentId);
		}
		return hideOwn ? Collections.emptyList() : folders.values().stream().filter(f -> f.parentId == parentId).sorted(BY_NAME).collect(Collectors.toList());
	}

	@Override
	public List<Folder> stack(long id) {
		List<Folder> stack = new ArrayList<>();
		for (long at = id; at != 0; at = stack.get(0).parentId) {
			stack.add(0, one(at));
		}
		return stack;
	}

	@Override
	public List<Folder> search(long folderId, String searchString, Pi pi) {
		String part = searchString.toLowerCase();
		return Paging.page(folders.values().stream().filter(f -> f.name != null && f.name.toLowerCase().contains(part) && below(f.parentId, folderId)), pi, BY_NAME);
	}

	/** Refuses a target folder that is the folder id or below it. */
	private void outside(long id, long targetFolderId) {
		if (targetFolderId != 0 && below(targetFolderId, id)) {
			throw new ValidationException(ValidationGenericMsg.TARGET, String.valueOf(targetFolderId));
		}
	}

	/** Whether folder id is top or below it; everything is below 0. */
	boolean below(long id, long top) {
		for (long at = id; top != 0 && at != top; at = one(at).parentId) {
			if (at == 0) {
				return false;
			}
		}
		return true;
	}
}
