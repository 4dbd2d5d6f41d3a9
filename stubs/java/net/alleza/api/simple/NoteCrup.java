// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

public class NoteCrup extends LabeledItemCrup {
	public String content;

	public void setContent(String content) { this.content = content; }
}
