// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file;

import net.alleza.api.file.FilesystemSynchronizationConfig;
import net.alleza.api.file.MediaConverterConfig;

/** File settings, and maintenance jobs that run in the background, waited for when wait is set. */
public interface ServiceFileConfig {
	FilesystemSynchronizationConfig filesystemSynchronizationConfigRead();

	FilesystemSynchronizationConfig filesystemSynchronizationConfigWrite(FilesystemSynchronizationConfig config);

	MediaConverterConfig mediaConverterConfigRead();

	MediaConverterConfig mediaConverterConfigWrite(MediaConverterConfig config);

	void deleteConvertedImagesAsync(boolean wait);

	void deleteConvertedAudiosAsync(boolean wait);

	void deleteConvertedVideosAsync(boolean wait);

	void extractAudioVideoCoversAsync(boolean wait);

	void runFileSync(boolean wait);

	void runMediaConverter(boolean wait);
}
