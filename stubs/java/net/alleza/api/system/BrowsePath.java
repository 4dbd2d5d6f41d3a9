// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.system;

public class BrowsePath {
	public String name;
	public String path;
	public boolean dir;
}
