/*
 * Keeps Jetty HTTP sessions in memory and persists them as files in a given folder, and can
 * invalidate the cached sessions whose stored authentication matches a predicate. When the cache
 * is initialized, it builds a file-based session data store on that folder, starts it and attaches
 * it to itself.
 */
package net.alleza.web.server;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.alleza.core.api.ex.InitializationException;
import net.alleza.core.api.user.Authentication;
import net.alleza.web.LoggyWeb;

import org.eclipse.jetty.server.session.DefaultSessionCache;
import org.eclipse.jetty.server.session.FileSessionDataStore;
import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionContext;
import org.eclipse.jetty.server.session.SessionHandler;

public class LimboSessionCache extends DefaultSessionCache {

	private File storageFolder;
	
	public LimboSessionCache(SessionHandler manager, File storageFolder) {
		super(manager);
		this.storageFolder = storageFolder;
	}

	@Override
	public void initialize(SessionContext context) {
		super.initialize(context);

		FileSessionDataStore ds = new FileSessionDataStore();
		ds.setStoreDir(storageFolder);
		ds.setDeleteUnrestorableFiles(true); //Session files that cannot be restored are deleted

		// Any failure while starting the store is rethrown as an InitializationException, so the
		// cache never gets a half-initialized store.
		try {
			ds.initialize(context);
			ds.start();
		} catch (Exception e) {
			throw new InitializationException("Failed to initialize session storage. " + e.getMessage(), e);
		}
		
		// The store is attached only after it has started, so the cache only ever uses a running
		// store.
		setSessionDataStore(ds);
	}

	public void invalidateSessions(Predicate<Authentication> predicate) {
		// Only sessions held in this cache's in-memory map are checked; a session that exists only
		// as a file on disk is not inspected here.
		Set<Map.Entry<String, Session>> entrySet = _sessions.entrySet();
		for (Map.Entry<String, Session> e : entrySet) {
			Authentication authentication = (Authentication)e.getValue().getAttribute("limboauth");
			// Sessions with no "limboauth" attribute are skipped, so anonymous sessions survive
			// any predicate.
			if (authentication != null && predicate.test(authentication)) {
				if (LoggyWeb.WEB.isDebugEnabled())
					LoggyWeb.WEB.debug("User/Token changed. Invalidating http-session " + e.getKey() + ": " + e.getValue());
				e.getValue().invalidate();
			}
		}
	}
}
