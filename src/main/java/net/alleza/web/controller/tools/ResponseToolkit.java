package net.alleza.web.controller.tools;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;

/**
 * Sets the response headers that several controllers share.
 */
public class ResponseToolkit {

	private ResponseToolkit() {}

	/**
	 * Makes the client save the response as a file of this name. The name is sent as UTF-8, so it
	 * may hold any character.
	 */
	public static void setResponseFileDownload(HttpServletResponse res, String filename) {
		res.setHeader("Content-Disposition", ContentDisposition.attachment().filename(filename, StandardCharsets.UTF_8).build().toString());
	}

	/**
	 * A zip is written while it is built, so its length is not known and the response is chunked.
	 */
	public static void setResponseHeadersForZipStreaming(HttpServletRequest req, HttpServletResponse res) {
		res.setContentType("application/zip");
		res.setHeader("Cache-Control", "no-cache");
	}

	public static void setResponseHeadersForJSON(HttpServletResponse res) {
		res.setContentType("application/json;charset=UTF-8");
	}

	public static void setResponseHeadersForHTML(HttpServletResponse res) {
		res.setContentType("text/html;charset=UTF-8");
	}
}
