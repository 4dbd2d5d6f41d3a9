// Stand-in for the host program (see README): its background jobs. Work that the host really does
// (transcoding, syncing, aggregating) is left to the stand-in that starts the job.
package net.alleza.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PreDestroy;

import net.alleza.api.jobs.BackgroundJob;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.job.ServiceJobs;

import org.springframework.stereotype.Service;

@Service
public class ServiceJobsStandIn implements ServiceJobs {

	private final AtomicLong ids = new AtomicLong();
	private final Map<String, BackgroundJob> jobs = new ConcurrentSkipListMap<>();
	private final Map<String, Future<?>> futures = new ConcurrentSkipListMap<>();
	private final ExecutorService executor = Executors.newCachedThreadPool(work -> {
		Thread thread = new Thread(work, "job");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Records a job and runs its work in the background; with wait, returns when it is done. A job
	 * stays listed, done, until it is cancelled.
	 */
	public BackgroundJob start(String name, boolean wait, Runnable work) {
		BackgroundJob job = new BackgroundJob();
		job.id = String.format("%08d", ids.incrementAndGet());
		job.name = name;
		jobs.put(job.id, job);
		Future<?> future = executor.submit(() -> {
			try {
				work.run();
			} finally {
				job.done = true;
			}
		});
		futures.put(job.id, future);
		if (wait) {
			try {
				future.get();
			} catch (InterruptedException | ExecutionException e) {
				throw new IllegalStateException("Job " + name + " failed. " + e.getMessage(), e);
			}
		}
		return job;
	}

	/** Ends the pool's threads when the core's context closes, so the program ends without waiting for them. */
	@PreDestroy
	public void stop() {
		executor.shutdownNow();
	}

	@Override
	public List<BackgroundJob> jobs() {
		return new ArrayList<>(jobs.values());
	}

	@Override
	public void jobCancel(String id) {
		if (jobs.remove(id) == null) {
			throw new NotFoundException("No job " + id);
		}
		futures.remove(id).cancel(true);
	}
}
