// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.event;

/** Hands each event of the host to every registered listener. */
public interface ServiceEvent {
	void registerListener(EventListener listener);
}
