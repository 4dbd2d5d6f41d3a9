// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.logs;

public class Logfile {
	public String id;
	public long size;
}
