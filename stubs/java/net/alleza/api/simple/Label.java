// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

public class Label {
	public long id;
	public String name;

	public String getName() { return name; }
}
