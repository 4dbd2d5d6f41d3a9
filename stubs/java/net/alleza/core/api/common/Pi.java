// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.common;

/** Paging and order of a listing: from row fr, at most mr rows (0: all), dir "asc" or "desc", order a constant of the listing's order enum. */
public class Pi {
	public final int fr;
	public final int mr;
	public final String dir;
	public final Enum<?> order;

	public Pi(int fr, int mr, String dir, Enum<?> order) {
		this.fr = fr;
		this.mr = mr;
		this.dir = dir;
		this.order = order;
	}
}
