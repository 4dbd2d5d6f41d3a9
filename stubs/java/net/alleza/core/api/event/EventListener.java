// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.event;

public interface EventListener {
	void handleEvent(Event event);
}
