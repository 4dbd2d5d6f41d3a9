// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.user;

/** Lets whoever holds it read one file. */
public class Token {
	public String token;
	public long fileId;
}
