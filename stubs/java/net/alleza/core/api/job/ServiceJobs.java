// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.job;

import java.util.List;
import net.alleza.api.jobs.BackgroundJob;

public interface ServiceJobs {
	List<BackgroundJob> jobs();

	void jobCancel(String id);
}
