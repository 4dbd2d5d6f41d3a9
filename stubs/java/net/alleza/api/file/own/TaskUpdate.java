// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file.own;

public class TaskUpdate {
	public String name;
	public Boolean done;
}
