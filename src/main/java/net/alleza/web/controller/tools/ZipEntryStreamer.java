package net.alleza.web.controller.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.alleza.core.api.common.Streamer;

import org.apache.commons.io.IOUtils;

/**
 * Writes each stream into a zip as one entry, named the path prefix plus the stream's name. The
 * zip stays open for the next entry.
 */
public class ZipEntryStreamer implements Streamer {

	private final ZipOutputStream zipOut;
	private final String pathPrefix;
	private final boolean compress;

	/**
	 * Without compress the entry is stored as it is, which suits files that are compressed
	 * already.
	 */
	public ZipEntryStreamer(ZipOutputStream zipOut, String pathPrefix, boolean compress) {
		this.zipOut = zipOut;
		this.pathPrefix = pathPrefix;
		this.compress = compress;
	}

	@Override
	public void stream(String name, String contentType, long length, InputStream in) throws IOException {
		// The level applies to the entries put after it is set.
		zipOut.setLevel(compress ? Deflater.DEFAULT_COMPRESSION : Deflater.NO_COMPRESSION);
		zipOut.putNextEntry(new ZipEntry(pathPrefix + name));
		if (in != null) {
			IOUtils.copyLarge(in, zipOut);
		}
		zipOut.closeEntry();
	}
}
