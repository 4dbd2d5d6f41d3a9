// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

public class BookmarkCrup extends LabeledItemCrup {
	public String url;

	public void setUrl(String url) { this.url = url; }
}
