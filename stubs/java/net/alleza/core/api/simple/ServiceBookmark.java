// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.simple;

import net.alleza.api.simple.Bookmark;
import net.alleza.api.simple.BookmarkCrup;

public interface ServiceBookmark extends ServiceLabeled<Bookmark, BookmarkCrup> {
}
