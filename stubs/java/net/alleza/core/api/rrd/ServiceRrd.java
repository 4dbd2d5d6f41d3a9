// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.rrd;

import java.util.List;
import net.alleza.api.rrd.RrdGroup;
import net.alleza.core.api.common.Streamer;

public interface ServiceRrd {
	List<RrdGroup> groups();

	void file(String id, Streamer streamer);
}
