// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.jobs;

public class BackgroundJob {
	public String id;
	public String name;
	public boolean done;
}
