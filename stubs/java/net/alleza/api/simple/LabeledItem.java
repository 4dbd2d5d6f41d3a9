// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

/** What bookmarks, notes and todos have in common. */
public class LabeledItem {
	public long id;
	public String name;
	public Label label;

	public String getName() { return name; }

	public Label getLabel() { return label; }
}
