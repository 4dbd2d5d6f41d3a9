// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

import java.util.List;

public class FolderFileMix {
	public Folder folder;
	public List<Folder> stack;
	public List<Folder> folders;
	public List<File> files;

	public void setFolder(Folder folder) { this.folder = folder; }

	public List<Folder> getStack() { return stack; }

	public void setStack(List<Folder> stack) { this.stack = stack; }

	public void setFolders(List<Folder> folders) { this.folders = folders; }

	public void setFiles(List<File> files) { this.files = files; }
}
