// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

import java.util.List;

public class Playlist {
	public long id;
	public String name;
	public List<Long> fileIds;
	/** Filled only when items are asked for. */
	public List<File> items;
}
