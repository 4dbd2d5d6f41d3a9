// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

public class Folder {
	public long id;
	public long parentId;
	public String name;
	/** The folder on disk it is bound to, or null. */
	public String path;

	public long getId() { return id; }

	public String getName() { return name; }
}
