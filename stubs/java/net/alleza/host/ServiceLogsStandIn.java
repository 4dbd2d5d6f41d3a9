// Stand-in for the host program (see README): its log files, those in the folder lm.log.folder
// that its logging (log4j2.xml) writes to.
package net.alleza.host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.alleza.api.logs.Logfile;
import net.alleza.core.api.common.Streamer;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.log.ServiceLogs;

import org.springframework.stereotype.Service;

@Service
public class ServiceLogsStandIn implements ServiceLogs {

	private final File folder = new File(System.getProperty("lm.log.folder", "logs"));

	@Override
	public List<Logfile> logfiles() {
		File[] files = folder.listFiles(File::isFile);
		return files == null ? Collections.emptyList() : Arrays.stream(files).sorted().map(file -> {
			Logfile logfile = new Logfile();
			logfile.id = file.getName();
			logfile.size = file.length();
			return logfile;
		}).collect(Collectors.toList());
	}

	@Override
	public void logfile(String id, long bytes, Streamer streamer) {
		File file = new File(folder, id);
		if (!file.isFile() || !folder.equals(file.getParentFile())) {
			throw new NotFoundException("No log file " + id);
		}
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] tail = new byte[(int) Math.max(0, Math.min(bytes, in.length()))];
			in.seek(in.length() - tail.length);
			in.readFully(tail);
			streamer.stream(id, "text/plain", tail.length, new ByteArrayInputStream(tail));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
