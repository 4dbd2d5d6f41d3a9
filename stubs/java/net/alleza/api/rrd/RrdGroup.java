// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.rrd;

import java.util.List;

public class RrdGroup {
	public String name;
	/** The ids of its files, for /api/rrd/file/{id}. */
	public List<String> files;
}
