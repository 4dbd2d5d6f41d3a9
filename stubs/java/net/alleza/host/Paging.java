// Stand-in for the host program (see README): the paging that its listings share.
package net.alleza.host;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.alleza.core.api.common.Pi;

public final class Paging {

	private Paging() {}

	/** Sorts by the comparator of the Pi's order, reversed for "desc", then skips fr rows and keeps mr (0: all). */
	public static <T> List<T> page(Stream<T> items, Pi pi, Comparator<T> byOrder) {
		Stream<T> sorted = items.sorted("desc".equalsIgnoreCase(pi.dir) ? byOrder.reversed() : byOrder).skip(pi.fr);
		return (pi.mr > 0 ? sorted.limit(pi.mr) : sorted).collect(Collectors.toList());
	}
}
