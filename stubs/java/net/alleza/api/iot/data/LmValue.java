// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot.data;

import java.util.Date;

public abstract class LmValue {
	public Date ts;

	public Date getTs() { return ts; }
}
