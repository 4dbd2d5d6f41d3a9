// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot;

public class IotAction {
	public String url;
	public String body;
}
