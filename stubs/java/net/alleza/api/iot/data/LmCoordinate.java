// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot.data;

public class LmCoordinate extends LmValue {
	public double x;
	public double y;

	public double getX() { return x; }

	public double getY() { return y; }
}
