// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.stats;

public class Stats {
	public long userId;
	public long files;
	public long bytes;
}
