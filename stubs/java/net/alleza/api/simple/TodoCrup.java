// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

public class TodoCrup extends LabeledItemCrup {
	public boolean done;

	public void setDone(boolean done) { this.done = done; }
}
