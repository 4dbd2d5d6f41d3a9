// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

/** What the create and update bodies of bookmarks, notes and todos have in common. */
public class LabeledItemCrup {
	public String name;
	public long labelId;

	public void setName(String name) { this.name = name; }

	public void setLabelId(long labelId) { this.labelId = labelId; }
}
