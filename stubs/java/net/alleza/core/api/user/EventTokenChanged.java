// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.user;

import net.alleza.core.api.event.Event;

public class EventTokenChanged implements Event {
	private final String id;

	public EventTokenChanged(String id) {
		this.id = id;
	}

	public String getId() { return id; }
}
