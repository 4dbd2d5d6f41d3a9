// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.user;

import net.alleza.core.api.event.Event;

public class EventUserChanged implements Event {
	private final long id;

	public EventUserChanged(long id) {
		this.id = id;
	}

	public long getId() { return id; }
}
