// Stand-in for the host program (see README): streams its files. Converting can't be done here, so
// every layout, standard, start and subtitle track streams the original bytes.
package net.alleza.host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.alleza.api.file.CodecSubtitle;
import net.alleza.api.file.File;
import net.alleza.api.file.ImageLayout;
import net.alleza.api.file.LayoutVideo;
import net.alleza.api.file.StandardAudio;
import net.alleza.api.file.StandardVideo;
import net.alleza.core.api.common.Streamer;
import net.alleza.core.api.file.media.ServiceFileStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFileStreamStandIn implements ServiceFileStream {

	@Autowired
	private ServiceFileBaseFileStandIn files;

	@Override
	public void fileStream(long id, Streamer streamer, boolean withBinary) {
		File file = files.one(id, false);
		try {
			streamer.stream(file.name, file.mimeType, file.size, withBinary ? new ByteArrayInputStream(files.bytes.get(id)) : null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void imageStream(long id, ImageLayout layout, Streamer streamer, boolean withBinary) {
		fileStream(id, streamer, withBinary);
	}

	@Override
	public void audioStream(long id, StandardAudio standard, Integer startAtSecond, Streamer streamer, boolean withBinary) {
		fileStream(id, streamer, withBinary);
	}

	@Override
	public void videoStream(long id, StandardVideo standard, LayoutVideo layout, int startAtSecond, Integer streamAudio, Streamer streamer, boolean withBinary) {
		fileStream(id, streamer, withBinary);
	}

	@Override
	public void videoStreamSub(long id, int idx, CodecSubtitle codec, int startAtSecond, Streamer streamer, boolean withBinary) {
		fileStream(id, streamer, withBinary);
	}
}
