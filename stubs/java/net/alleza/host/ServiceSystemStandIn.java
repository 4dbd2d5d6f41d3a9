// Stand-in for the host program (see README): its system service.
package net.alleza.host;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.alleza.api.system.BrowsePath;
import net.alleza.api.system.Info;
import net.alleza.api.system.Language;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.system.ServiceSystem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceSystemStandIn implements ServiceSystem {

	@Autowired
	private LimboHost host;

	@Override
	public Info info() {
		Info info = new Info();
		info.version = "stand-in";
		info.languages = Arrays.stream(new String[] { "en", "de" }).map(code -> {
			Language language = new Language();
			language.code = code;
			return language;
		}).collect(Collectors.toList());
		return info;
	}

	/** Stops the host from another thread, a moment later, so the request that asked for it is answered first. */
	@Override
	public void shutdown() {
		new Thread(() -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			host.stop();
		}, "shutdown").start();
	}

	@Override
	public List<BrowsePath> browsePath(String path) {
		File[] files = path == null ? File.listRoots() : new File(path).listFiles();
		if (files == null) {
			throw new NotFoundException("No folder " + path);
		}
		return Arrays.stream(files).sorted(Comparator.comparing(File::getName)).map(file -> {
			BrowsePath browsePath = new BrowsePath();
			browsePath.name = file.getName();
			browsePath.path = file.getAbsolutePath();
			browsePath.dir = file.isDirectory();
			return browsePath;
		}).collect(Collectors.toList());
	}
}
