// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot;

public class Thing {
	public long id;
	/** Where its values are pushed: /api/iot/push/{uid}. */
	public String uid;
	public String name;
}
