// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.log;

import java.util.List;
import net.alleza.api.logs.Logfile;
import net.alleza.core.api.common.Streamer;

public interface ServiceLogs {
	List<Logfile> logfiles();

	/** Streams the last bytes of one log file. */
	void logfile(String id, long bytes, Streamer streamer);
}
