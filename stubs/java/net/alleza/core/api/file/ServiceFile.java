// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file;

import java.util.List;
import net.alleza.api.file.Text;
import net.alleza.api.stats.Stats;

public interface ServiceFile {
	/** The file's text in the charset given, or in UTF-8 when none is. */
	Text fileTextRead(long id, String charset);

	void fileTextWrite(long id, Text text);

	List<Stats> stats();

	List<Stats> stats(long userId);
}
