/*
 * Extends Jetty's hash-backed session manager to store sessions on disk and to drop live sessions
 * when the application reports that a user or token has changed. setStorageFolder fixes the store
 * directory, and init registers the manager with the event service after injection. handleEvent
 * picks a predicate by event type and passes it to invalidateSessions. That method scans every
 * in-memory session and invalidates those whose stored authentication matches.
 */
package net.alleza.web.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.PostConstruct;

import net.alleza.api.event.Event;
import net.alleza.api.event.EventListener;
import net.alleza.api.event.ServiceEvent;
import net.alleza.api.exception.InitializationException;
import net.alleza.api.security.Authentication;
import net.alleza.api.user.EventTokenChanged;
import net.alleza.api.user.EventUserChanged;
import net.alleza.web.LoggyWeb;

import org.eclipse.jetty.server.session.HashSessionManager;
import org.eclipse.jetty.server.session.HashedSession;
import org.springframework.beans.factory.annotation.Autowired;

public class LimboSessionManager extends HashSessionManager implements EventListener{

	@Autowired
	private ServiceEvent serviceEvent;

	public void setServiceEvent(ServiceEvent serviceEvent) {
		this.serviceEvent = serviceEvent;
	}

	public void setStorageFolder(String storageFolder){
		// For example, "/data" becomes "/data/websessions". createDirectory makes only the last
		// path element, so the parent folder must already exist.
		Path storagePath = Paths.get(storageFolder, "websessions");
      try{
         if(Files.notExists(storagePath)) Files.createDirectory(storagePath);
         this.setStoreDirectory(storagePath.toFile());
      }catch(IOException e){
         throw new InitializationException("Cannot create websessions directory. "+e.getMessage(),e);
      }		
   }

   @PostConstruct
	public void init(){
		// Without this registration handleEvent is never called, and sessions survive user or
		// token changes.
		serviceEvent.registerListener(this);
	}

	@Override
	public void handleEvent(Event event) {
		if(event instanceof EventUserChanged){
			EventUserChanged evt = ((EventUserChanged)event); 
		 	invalidateSessions(x -> evt.getId() == x.getUserId());
		}
		// This is a separate if rather than else-if, so an event that is both types would trigger
		// both scans.
		if(event instanceof EventTokenChanged){
			EventTokenChanged evt = (EventTokenChanged)event; 
         invalidateSessions(x -> evt.getId().equals(x.getTokenId()));
		}
	}
	
	private void invalidateSessions(Predicate<Authentication> predicate){
		//invalidate all http sessions whose authentication matches the predicate
		Set<Map.Entry<String, HashedSession>> entrySet = _sessions.entrySet();
      for(Map.Entry<String,HashedSession> e:entrySet){
         // Sessions that carry no "limboauth" attribute, such as anonymous ones, are never
         // invalidated here.
         Authentication authentication = (Authentication)e.getValue().getAttribute("limboauth");
         if(authentication!=null && predicate.test(authentication)){
            if(LoggyWeb.WEB.isDebugEnabled()) LoggyWeb.WEB.debug("User/Token changed. Invalidating http-session "+e.getKey()+": "+e.getValue());
            e.getValue().invalidate();
         }
      }
	}
}
