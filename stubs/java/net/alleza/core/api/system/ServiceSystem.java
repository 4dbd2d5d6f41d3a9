// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.system;

import java.util.List;
import net.alleza.api.system.BrowsePath;
import net.alleza.api.system.Info;

public interface ServiceSystem {
	Info info();

	/** Stops the host, and so its modules. */
	void shutdown();

	/** The folders and files in a folder on disk; the roots for null. */
	List<BrowsePath> browsePath(String path);
}
