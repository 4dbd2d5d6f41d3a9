// Stand-in for the host program (see README): no RRD graphs can be made here, so it serves the
// files in the subfolders of lm.rrd.folder, a group each, with ids "group:file".
package net.alleza.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.alleza.api.rrd.RrdGroup;
import net.alleza.core.api.common.Streamer;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.rrd.ServiceRrd;

import org.springframework.stereotype.Service;

@Service
public class ServiceRrdStandIn implements ServiceRrd {

	/** Read on each call, so the setting may change while the host runs. */
	private static File folder() {
		return new File(System.getProperty("lm.rrd.folder", "rrd"));
	}

	@Override
	public List<RrdGroup> groups() {
		File[] folders = folder().listFiles(File::isDirectory);
		return folders == null ? Collections.emptyList() : Arrays.stream(folders).sorted().map(folder -> {
			RrdGroup group = new RrdGroup();
			group.name = folder.getName();
			group.files = Arrays.stream(folder.listFiles(File::isFile)).map(file -> group.name + ":" + file.getName()).sorted().collect(Collectors.toList());
			return group;
		}).collect(Collectors.toList());
	}

	@Override
	public void file(String id, Streamer streamer) {
		if (groups().stream().noneMatch(group -> group.files.contains(id))) {
			throw new NotFoundException("No RRD file " + id);
		}
		File file = new File(folder(), id.replaceFirst(":", "/"));
		try (InputStream in = Files.newInputStream(file.toPath())) {
			streamer.stream(file.getName(), Files.probeContentType(file.toPath()), file.length(), in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
