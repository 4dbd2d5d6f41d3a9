// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot.data;

public class LmBoolean extends LmValue {
	public boolean val;

	public boolean isVal() { return val; }
}
