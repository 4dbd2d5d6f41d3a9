// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file.base;

import java.util.List;
import net.alleza.api.file.Folder;
import net.alleza.api.file.FolderCreate;
import net.alleza.api.file.FolderShare;
import net.alleza.api.file.FolderUpdate;
import net.alleza.core.api.common.Pi;

/** Folders; id 0 stands for the root, which holds the top folders. */
public interface ServiceFileBaseFolder {
	Folder one(long id);

	Folder create(FolderCreate folderCreate);

	/** Creates a folder bound to the path on disk that folderCreate names. */
	Folder createFS(FolderCreate folderCreate);

	/** Reads the bound folder on disk again, in the background, waited for when wait is set. */
	void syncAsync(long id, boolean wait);

	Folder update(long id, FolderUpdate folderUpdate);

	void delete(long id);

	void unbind(long id);

	void move(long id, long targetFolderId);

	void copy(long id, long targetFolderId);

	FolderShare share(long id);

	FolderShare shareUpdate(long id, FolderShare share);

	List<Folder> all(long parentId, boolean hideOwn, boolean hideForeign);

	/** The folders from the top down to this one, which is the last. */
	List<Folder> stack(long id);

	List<Folder> search(long folderId, String searchString, Pi pi);
}
