package net.alleza.web.controller.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.core.api.common.Streamer;

import org.apache.commons.io.IOUtils;
import org.springframework.http.ContentDisposition;

/**
 * Streams to an HTTP response: name, type and length go into the headers, then the bytes follow.
 * A HEAD request gets the headers alone, as does a stream that comes without bytes.
 */
public class HttpStreamer implements Streamer {

	private final HttpServletRequest req;
	private final HttpServletResponse res;

	public HttpStreamer(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}

	@Override
	public void stream(String name, String contentType, long length, InputStream in) throws IOException {
		res.setContentType(contentType != null ? contentType : "application/octet-stream");
		if (length >= 0) {
			res.setContentLengthLong(length);
		}
		res.setHeader("Content-Disposition", ContentDisposition.inline().filename(name, StandardCharsets.UTF_8).build().toString());
		if (in != null && !"HEAD".equals(req.getMethod())) {
			IOUtils.copyLarge(in, res.getOutputStream());
		}
	}
}
