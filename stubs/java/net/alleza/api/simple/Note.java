// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

public class Note extends LabeledItem {
	public String content;

	public String getContent() { return content; }
}
