// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

public class FolderUpdate {
	public String name;
}
