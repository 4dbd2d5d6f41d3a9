// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot.data;

public class LmString extends LmValue {
	public String val;

	public String getVal() { return val; }
}
