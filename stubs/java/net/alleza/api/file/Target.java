// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

/** The folder id a file or folder is moved or copied to. */
public class Target {
	public long target;

	public long getTarget() { return target; }
}
