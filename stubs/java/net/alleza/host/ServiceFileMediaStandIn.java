// Stand-in for the host program (see README): media encoding can't be done here, so an encode is
// only recorded as a background job.
package net.alleza.host;

import net.alleza.api.file.AudioEncode;
import net.alleza.api.file.VideoEncode;
import net.alleza.core.api.file.media.ServiceFileMedia;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFileMediaStandIn implements ServiceFileMedia {

	@Autowired
	private ServiceFileBaseFileStandIn files;
	@Autowired
	private ServiceJobsStandIn jobs;

	@Override
	public void videoEncodeAsync(long id, VideoEncode videoEncode, boolean wait) {
		jobs.start("Encode " + files.one(id, false).name + " to " + videoEncode.standard + " " + videoEncode.layout, wait, () -> {});
	}

	@Override
	public void audioEncodeAsync(long id, AudioEncode audioEncode, boolean wait) {
		jobs.start("Encode " + files.one(id, false).name + " to " + audioEncode.standard, wait, () -> {});
	}
}
