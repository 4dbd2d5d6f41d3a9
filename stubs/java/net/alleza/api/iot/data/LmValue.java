// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot.data;

import java.util.Date;

public abstract class LmValue {
	public Date ts;
	/** Where the value came from, e.g. HTTP(address) for a push. */
	public String src;

	public Date getTs() { return ts; }
}
