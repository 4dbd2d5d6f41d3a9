// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

public class Todo extends LabeledItem {
	public boolean done;

	public boolean isDone() { return done; }
}
