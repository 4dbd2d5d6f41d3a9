// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file.media;

import net.alleza.api.file.CodecSubtitle;
import net.alleza.api.file.ImageLayout;
import net.alleza.api.file.LayoutVideo;
import net.alleza.api.file.StandardAudio;
import net.alleza.api.file.StandardVideo;
import net.alleza.core.api.common.Streamer;

/** Streams a file, as it is or converted, to a Streamer; the bytes only when withBinary is set. */
public interface ServiceFileStream {
	void fileStream(long id, Streamer streamer, boolean withBinary);

	/** A null layout streams the original. */
	void imageStream(long id, ImageLayout layout, Streamer streamer, boolean withBinary);

	/** A null standard streams the original. */
	void audioStream(long id, StandardAudio standard, Integer startAtSecond, Streamer streamer, boolean withBinary);

	void videoStream(long id, StandardVideo standard, LayoutVideo layout, int startAtSecond, Integer streamAudio, Streamer streamer, boolean withBinary);

	void videoStreamSub(long id, int idx, CodecSubtitle codec, int startAtSecond, Streamer streamer, boolean withBinary);
}
