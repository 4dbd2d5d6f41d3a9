// Stand-in for the host program (see README): its file settings, kept in memory. Converted media
// and covers don't exist here, so those jobs are only recorded; the file sync reads the bound folders.
package net.alleza.host;

import net.alleza.api.file.FilesystemSynchronizationConfig;
import net.alleza.api.file.MediaConverterConfig;
import net.alleza.core.api.file.ServiceFileConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFileConfigStandIn implements ServiceFileConfig {

	@Autowired
	private ServiceJobsStandIn jobs;
	@Autowired
	private ServiceFileBaseFolderStandIn folders;

	private FilesystemSynchronizationConfig sync = new FilesystemSynchronizationConfig();
	private MediaConverterConfig converter = new MediaConverterConfig();

	@Override
	public FilesystemSynchronizationConfig filesystemSynchronizationConfigRead() {
		return sync;
	}

	@Override
	public FilesystemSynchronizationConfig filesystemSynchronizationConfigWrite(FilesystemSynchronizationConfig config) {
		return sync = config;
	}

	@Override
	public MediaConverterConfig mediaConverterConfigRead() {
		return converter;
	}

	@Override
	public MediaConverterConfig mediaConverterConfigWrite(MediaConverterConfig config) {
		return converter = config;
	}

	@Override
	public void deleteConvertedImagesAsync(boolean wait) {
		jobs.start("Delete converted images", wait, () -> {});
	}

	@Override
	public void deleteConvertedAudiosAsync(boolean wait) {
		jobs.start("Delete converted audios", wait, () -> {});
	}

	@Override
	public void deleteConvertedVideosAsync(boolean wait) {
		jobs.start("Delete converted videos", wait, () -> {});
	}

	@Override
	public void extractAudioVideoCoversAsync(boolean wait) {
		jobs.start("Extract covers", wait, () -> {});
	}

	@Override
	public void runFileSync(boolean wait) {
		jobs.start("File sync", wait, () -> folders.folders.values().forEach(folders::sync));
	}

	@Override
	public void runMediaConverter(boolean wait) {
		jobs.start("Media converter", wait, () -> {});
	}
}
