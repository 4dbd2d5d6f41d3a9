// Stand-in for the host program (see README): the text of its files, and their stats; its one user has id 1.
package net.alleza.host;

import java.nio.charset.Charset;
import java.util.List;

import net.alleza.api.file.File;
import net.alleza.api.file.Text;
import net.alleza.api.stats.Stats;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.file.ServiceFile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFileStandIn implements ServiceFile {

	static final long USER = 1;

	@Autowired
	private ServiceFileBaseFileStandIn files;

	private static Charset charset(String name) {
		return Charset.forName(name != null ? name : "UTF-8");
	}

	@Override
	public Text fileTextRead(long id, String charset) {
		files.one(id, false);
		Charset read = charset(charset);
		Text text = new Text();
		text.charset = read.name();
		text.text = new String(files.bytes.get(id), read);
		return text;
	}

	@Override
	public void fileTextWrite(long id, Text text) {
		File file = files.one(id, false);
		file.tsMod = System.currentTimeMillis();
		files.save(file, text.text.getBytes(charset(text.charset)));
	}

	@Override
	public List<Stats> stats() {
		Stats stats = new Stats();
		stats.userId = USER;
		stats.files = files.files.size();
		stats.bytes = files.files.values().stream().mapToLong(f -> f.size).sum();
		return List.of(stats);
	}

	@Override
	public List<Stats> stats(long userId) {
		if (userId != USER) {
			throw new NotFoundException("No user " + userId);
		}
		return stats();
	}
}
