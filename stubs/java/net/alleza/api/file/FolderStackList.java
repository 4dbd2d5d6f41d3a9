// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

import java.util.List;

public class FolderStackList {
	public List<Folder> stack;
	public List<Folder> items;

	public void setStack(List<Folder> stack) { this.stack = stack; }

	public void setItems(List<Folder> items) { this.items = items; }
}
