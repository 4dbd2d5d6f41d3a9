// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot;

public class DataAggregation {
	/** Values older than this many days are aggregated. */
	public int olderThanDays;
	public int intervalMinutes;
}
