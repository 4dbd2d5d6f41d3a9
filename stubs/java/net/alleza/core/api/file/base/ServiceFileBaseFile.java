// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file.base;

import java.io.InputStream;
import java.util.List;
import net.alleza.api.common.OptionExists;
import net.alleza.api.file.File;
import net.alleza.api.file.FileType;
import net.alleza.api.file.FileUpdate;
import net.alleza.api.file.Folder;
import net.alleza.api.user.Token;
import net.alleza.core.api.common.Pi;

public interface ServiceFileBaseFile {
	File create(long folderId, String name, Long tsMod, OptionExists optionExists, InputStream in);

	File one(long id, boolean details);

	File update(long id, FileUpdate fileUpdate, boolean details);

	void delete(long id);

	Token tokenCrup(long id);

	Folder folder(long id);

	void move(long id, long targetFolderId);

	File copy(long id, long targetFolderId);

	File reindex(long id);

	List<File> all(long folderId, Pi pi, FileType fileType, boolean details);

	/** Searches below folderId, or everywhere for 0. */
	List<File> search(long folderId, String searchString, Pi pi, FileType fileType, boolean details);

	/** The files below folderId that have a position. */
	List<File> geo(long folderId);
}
