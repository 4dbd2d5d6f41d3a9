// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api;

public final class Api {
	public static final int LEVEL_8 = 8;
	public static final int LEVEL_9 = 9;
}
