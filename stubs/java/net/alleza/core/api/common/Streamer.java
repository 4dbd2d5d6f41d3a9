// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.common;

import java.io.IOException;
import java.io.InputStream;

/** Takes what a service streams: a file, a log, an RRD file. */
public interface Streamer {
	/**
	 * Called once a stream with its name, content type and length (-1 when unknown), and its bytes,
	 * or null when only the headers are wanted.
	 */
	void stream(String name, String contentType, long length, InputStream in) throws IOException;
}
