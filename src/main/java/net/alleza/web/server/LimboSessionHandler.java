/*
 * Configures Jetty session handling with a file-backed session cache and invalidates the affected
 * HTTP sessions when a user or token changes. The storage folder and event service must be set
 * before init runs, because init passes the folder to the new cache and registers this handler for
 * events.
 */
package net.alleza.web.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.PostConstruct;

import net.alleza.core.api.event.Event;
import net.alleza.core.api.event.EventListener;
import net.alleza.core.api.event.ServiceEvent;
import net.alleza.core.api.ex.InitializationException;
import net.alleza.core.api.user.EventTokenChanged;
import net.alleza.core.api.user.EventUserChanged;

import org.eclipse.jetty.server.session.SessionHandler;
import org.springframework.beans.factory.annotation.Autowired;

public class LimboSessionHandler extends SessionHandler implements EventListener {

	private File storageFolder;
	
	@Autowired
	private ServiceEvent serviceEvent;

	private LimboSessionCache limboSessionCache;
	
	public void setStorageFolder(String storageFolder) {
		// For example, "/data" becomes "/data/websessions"; createDirectory makes only that last
		// level, so the parent folder must already exist.
		Path storagePath = Paths.get(storageFolder, "websessions");
		try {
			if (Files.notExists(storagePath))
				Files.createDirectory(storagePath);
			
			this.storageFolder = storagePath.toFile();
		} catch (IOException e) {
			throw new InitializationException("Cannot create websessions directory. " + e.getMessage(), e);
		}
	}

	/**
	 * Sets the max age of the session cookie in seconds.
	 */
	public void setMaxAge(int maxAge) {
		getSessionCookieConfig().setMaxAge(maxAge);
	}
	
	public void setServiceEvent(ServiceEvent serviceEvent) {
		this.serviceEvent = serviceEvent;
	}

	@PostConstruct
	public void init() {
		limboSessionCache = new LimboSessionCache(this, storageFolder);
		// Replaces the cache that the parent handler uses, so session lookups go through the
		// file-backed cache.
		_sessionCache = limboSessionCache;
		
		serviceEvent.registerListener(this);
	}
	
	@Override
	public void handleEvent(Event event) {
		// Each check runs on its own, not as an else-if, so an event that matches both types
		// triggers both invalidations.
		if (event instanceof EventUserChanged) {
			EventUserChanged evt = (EventUserChanged) event;
			// Invalidates every cached session whose authenticated user id matches the changed
			// user's id.
			limboSessionCache.invalidateSessions(x -> evt.getId() == x.getUserId());
		}
		if (event instanceof EventTokenChanged) {
			EventTokenChanged evt = (EventTokenChanged) event;
			// Matches on token id with equals, so a session signed in by another token of the same
			// user is left alone.
			limboSessionCache.invalidateSessions(x -> evt.getId().equals(x.getTokenId()));
		}
	}
}
