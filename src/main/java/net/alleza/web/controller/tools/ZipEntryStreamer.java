package net.alleza.web.controller.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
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
		// A name that the zip holds already, as two files from different folders may have, is
		// numbered as an upload with RENAME is: "a.txt", then "a (1).txt".
		String entryName = pathPrefix + name;
		int dot = entryName.lastIndexOf('.') > pathPrefix.length() ? entryName.lastIndexOf('.') : entryName.length();
		for (int i = 0;; i++) {
			try {
				zipOut.putNextEntry(new ZipEntry(i == 0 ? entryName : entryName.substring(0, dot) + " (" + i + ")" + entryName.substring(dot)));
				break;
			} catch (ZipException duplicate) {
				// A deflated entry is refused only for a name that the zip holds already; try the next number.
			}
		}
		if (in != null) {
			IOUtils.copyLarge(in, zipOut);
		}
		zipOut.closeEntry();
	}
}
