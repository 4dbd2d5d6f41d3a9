// Stand-in for the host program (see README): its bookmarks, in memory.
package net.alleza.host;

import java.util.Comparator;

import net.alleza.api.simple.Bookmark;
import net.alleza.api.simple.BookmarkCrup;
import net.alleza.api.simple.OrderBookmark;
import net.alleza.core.api.simple.ServiceBookmark;

import org.springframework.stereotype.Service;

@Service
public class ServiceBookmarkStandIn extends LabeledStoreStandIn<Bookmark, BookmarkCrup> implements ServiceBookmark {

	public ServiceBookmarkStandIn() {
		super(Bookmark.class);
	}

	@Override
	protected Comparator<Bookmark> order(Enum<?> order) {
		Comparator<Bookmark> byName = super.order(order);
		return order == OrderBookmark.URL ? Comparator.comparing((Bookmark bookmark) -> bookmark.url, Comparator.nullsFirst(Comparator.naturalOrder())).thenComparing(byName) : byName;
	}
}
