// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot.data;

public class LmNumber extends LmValue {
	public double val;

	public double getVal() { return val; }
}
