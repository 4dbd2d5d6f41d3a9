// Stand-in for the host program (see README): its event service.
package net.alleza.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alleza.core.api.event.Event;
import net.alleza.core.api.event.EventListener;
import net.alleza.core.api.event.ServiceEvent;

import org.springframework.stereotype.Service;

@Service
public class ServiceEventStandIn implements ServiceEvent {

	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void registerListener(EventListener listener) {
		listeners.add(listener);
	}

	/** Hands the event to each registered listener, as the host does when a user or token changes. */
	public void fire(Event event) {
		listeners.forEach(listener -> listener.handleEvent(event));
	}
}
