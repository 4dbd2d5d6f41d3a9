// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

public class Bookmark extends LabeledItem {
	public String url;

	public String getUrl() { return url; }
}
