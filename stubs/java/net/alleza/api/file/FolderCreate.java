// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

public class FolderCreate {
	public long parentId;
	public String name;
	public String path;

	public String getPath() { return path; }
}
