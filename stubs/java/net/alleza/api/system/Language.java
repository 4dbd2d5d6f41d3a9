// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.system;

public class Language {
	public String code;

	public String getCode() { return code; }
}
