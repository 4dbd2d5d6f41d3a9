// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.user;

public class User {
	public long id;
	public String name;
}
