// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file.media;

import net.alleza.api.file.AudioEncode;
import net.alleza.api.file.VideoEncode;

/** Converts media in the background, waited for when wait is set. */
public interface ServiceFileMedia {
	void videoEncodeAsync(long id, VideoEncode videoEncode, boolean wait);

	void audioEncodeAsync(long id, AudioEncode audioEncode, boolean wait);
}
