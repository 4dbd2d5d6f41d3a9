// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

import java.util.List;

/** Creates a playlist when id is null, else updates it. */
public class PlaylistCrup {
	public Long id;
	public String name;
	public List<Long> fileIds;
}
