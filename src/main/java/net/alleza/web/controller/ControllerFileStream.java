/*
 * Streams stored content over HTTP: single files, images in a chosen layout, audio and video in a
 * chosen standard, subtitle tracks, and zip archives of files and folder trees. Each single-item
 * handler turns path and query values into the enum or default the service expects. It then hands
 * ServiceFileStream an HttpStreamer wrapping the request and response, plus a flag that is true
 * only for GET. The zip handlers set download headers and open one ZipOutputStream on the
 * response. They write each file through a ZipEntryStreamer and recurse through folders with
 * ServiceFileBaseFolder and ServiceFileBaseFile.
 */
package net.alleza.web.controller;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.api.file.CodecSubtitle;
import net.alleza.api.file.File;
import net.alleza.api.file.FileType;
import net.alleza.api.file.Folder;
import net.alleza.api.file.ImageLayout;
import net.alleza.api.file.LayoutVideo;
import net.alleza.api.file.OrderFile;
import net.alleza.api.file.StandardAudio;
import net.alleza.api.file.StandardVideo;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.file.base.ServiceFileBaseFile;
import net.alleza.core.api.file.base.ServiceFileBaseFolder;
import net.alleza.core.api.file.media.ServiceFileStream;
import net.alleza.web.LoggyWeb;
import net.alleza.web.controller.tools.HttpStreamer;
import net.alleza.web.controller.tools.RequestToolkit;
import net.alleza.web.controller.tools.ResponseToolkit;
import net.alleza.web.controller.tools.ZipEntryStreamer;
import net.alleza.web.handler.ClientCacheable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/api/f")
public class ControllerFileStream {

	@Autowired
	private ServiceFileStream serviceFileStream;
	@Autowired
	private ServiceFileBaseFile serviceFileBaseFile;
	@Autowired
	private ServiceFileBaseFolder serviceFileBaseFolder;

	@RequestMapping(value = "/stream/{id}/{filename}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void stream(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") long id,
			@PathVariable(value = "filename") String filename) {
		// True for GET and false for HEAD, so the service can tell a request that expects no body
		// from one that does.
		boolean withBinary = RequestMethod.GET.name().equals(req.getMethod());
		serviceFileStream.fileStream(id, new HttpStreamer(req, res), withBinary);
	}

	@RequestMapping(value = "/streamZip/{filename}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void streamZipFiles(HttpServletRequest req, HttpServletResponse res,
			@PathVariable(value = "filename") String filename,
			@RequestParam(value = "fileIds", required = false) String fileIdsCsv,
			@RequestParam(value = "folderIds", required = false) String folderIdsCsv) throws IOException {
		// Appends the extension only when it is missing: "photos" becomes "photos.zip" and
		// "photos.zip" stays as is. The check is case-sensitive, so "photos.ZIP" becomes
		// "photos.ZIP.zip".
		if (!filename.endsWith(".zip")) {
			filename += ".zip";
		}
		List<Long> fileIds = RequestToolkit.idCsvToList(fileIdsCsv, true);
		List<Long> folderIds = RequestToolkit.idCsvToList(folderIdsCsv, true);
		// Set headers and streaming
		ResponseToolkit.setResponseFileDownload(res, filename);
		// Headers are set before the output stream is obtained and written, since a servlet
		// response cannot change its headers once it is committed.
		ResponseToolkit.setResponseHeadersForZipStreaming(req, res);
		// Closing the ZipOutputStream at the end of the try block writes the archive's central
		// directory and closes the response stream; entries written before a failure have already
		// been sent.
		try (ZipOutputStream zout = new ZipOutputStream(res.getOutputStream())) {
			// Stream fileIds into root of .zip
			for (Long fileId : fileIds) {
				// The empty prefix places each listed file at the top level of the archive.
				streamFileToZip(zout, "", fileId);
			}
			for (Long folderId : folderIds) {
				try {
					// Each folder becomes a top-level directory named after it, because
					// streamFolderToZip adds its name to the empty prefix.
					Folder folder = serviceFileBaseFolder.one(folderId);
					streamFolderToZip(zout, "", folder);
				} catch (NotFoundException e) {
					// Missing folders are left out of the archive, as missing files are
				}
			}
		}
	}

	@RequestMapping(value = "/folder/{id}/zip/{filename}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void streamZipFolder(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") long id,
			@PathVariable(value = "filename") String filename) throws IOException {
		if (!filename.endsWith(".zip")) {
			filename += ".zip";
		}
		// Set headers and streaming
		ResponseToolkit.setResponseFileDownload(res, filename);
		ResponseToolkit.setResponseHeadersForZipStreaming(req, res);
		// Unlike the multi-folder endpoint, a failed lookup here is not caught and leaves the
		// handler after the download headers are already set.
		Folder folder = serviceFileBaseFolder.one(id);
		try (ZipOutputStream zout = new ZipOutputStream(res.getOutputStream())) {
			streamFolderToZip(zout, "", folder);
		}
	}

	/**
	 * Catching NotFoundException here stops one missing id from aborting an archive whose earlier
	 * entries have already gone to the client.
	 */
	private void streamFileToZip(ZipOutputStream zipOut, String pathPrefix, long fileId) {
		try {
			serviceFileStream.fileStream(fileId, new ZipEntryStreamer(zipOut, pathPrefix, true), true);
		} catch (NotFoundException e) {
			// Missing files are left out of the archive
		}
	}

	/**
	 * Builds entry paths by appending each folder name and a slash to the parent prefix; for
	 * example, folder "Music" inside "Home" gives "Home/Music/". A folder's own files are written
	 * before its subfolders are descended into, depth first.
	 */
	private void streamFolderToZip(ZipOutputStream zipOut, String pathPrefix, Folder folder) throws IOException {
		pathPrefix += folder.getName() + "/";
		List<File> files = serviceFileBaseFile.all(folder.getId(), new Pi(0, 0, "asc", OrderFile.NAME), FileType.FILE,
				false);
		for (File f : files) {
			streamFileToZip(zipOut, pathPrefix, f.getId());
		}
		List<Folder> folders = serviceFileBaseFolder.all(folder.getId(), false, false);
		for (Folder f : folders) {
			streamFolderToZip(zipOut, pathPrefix, f);
		}
	}

	@ClientCacheable
	@RequestMapping(value = "/streamImage/{id}/{layout}/{filename}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void streamImage(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") long id,
			@PathVariable(value = "filename") String filename, @PathVariable(value = "layout") String layout) {
		boolean withBinary = RequestMethod.GET.name().equals(req.getMethod());
		ImageLayout imageLayout = null;
		// Any layout string that is not exactly an ImageLayout constant name makes valueOf throw.
		// The exception is logged at debug level and a null layout is passed to imageStream.
		try {
			imageLayout = ImageLayout.valueOf(layout);
		} catch (Exception e) {
			LoggyWeb.WEB.debug("No imagelayout specified. Streaming original file.", e);
		}
		serviceFileStream.imageStream(id, imageLayout, new HttpStreamer(req, res), withBinary);
	}

	@RequestMapping(value = "/streamAudio/{id}/{filename}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void streamAudio(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") long id,
			@PathVariable(value = "filename") String filename,
			@RequestParam(value = "standard", required = false) String standard) {
		boolean withBinary = RequestMethod.GET.name().equals(req.getMethod());
		StandardAudio standardAudio = null;
		// standard is optional, so a missing value reaches valueOf as null and throws just as an
		// unknown name does; both cases leave standardAudio null.
		try {
			standardAudio = StandardAudio.valueOf(standard);
		} catch (Exception e) {
			LoggyWeb.WEB.debug("No audiostandard specified. Streaming original file.");
		}
		// This endpoint always passes null as the third argument.
		serviceFileStream.audioStream(id, standardAudio, null, new HttpStreamer(req, res), withBinary);
	}

	@RequestMapping(value = "/streamVideo/{id}/{filename}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void streamVideo(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") long id,
			@PathVariable(value = "filename") String filename,
			@RequestParam(value = "standard", required = false) String standard,
			@RequestParam(value = "layout", required = false) String layout,
			@RequestParam(value = "ss", required = false) Integer startAtSecond,
			@RequestParam(value = "sau", required = false) Integer streamAudio) throws IOException {

		boolean withBinary = RequestMethod.GET.name().equals(req.getMethod());
		StandardVideo standardVideo = null;
		// A missing or empty value skips parsing and stays null. A non-empty name that matches no
		// StandardVideo constant throws IllegalArgumentException out of the handler, since nothing
		// catches it here.
		if (standard != null && !standard.isEmpty()) {
			standardVideo = StandardVideo.valueOf(standard);
		}
		LayoutVideo layoutVideo = null;
		if (layout != null && !layout.isEmpty()) {
			layoutVideo = LayoutVideo.valueOf(layout);
		}
		// Without ss, streaming starts at second 0; sau is passed on as given and may be null.
		if (startAtSecond == null) {
			startAtSecond = 0;
		}
		serviceFileStream.videoStream(id, standardVideo, layoutVideo, startAtSecond, streamAudio,
				new HttpStreamer(req, res), withBinary);
	}

	@CrossOrigin
	@RequestMapping(value = "/streamVideoSub/{id}/{idx}", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void streamVideoSub(HttpServletRequest req, HttpServletResponse res, @PathVariable(value = "id") long id,
			@PathVariable(value = "idx") int idx, @RequestParam(value = "ss", required = false) Integer startAtSecond,
			@RequestParam(value = "codec", required = false) String codec) throws IOException {
		boolean withBinary = RequestMethod.GET.name().equals(req.getMethod());
		CodecSubtitle codecTyped = null;
		// Same rule as the video handler: a missing or empty codec stays null, and an unknown name
		// throws.
		if (codec != null && !codec.isEmpty()) {
			codecTyped = CodecSubtitle.valueOf(codec);
		}
		if (startAtSecond == null) {
			startAtSecond = 0;
		}
		serviceFileStream.videoStreamSub(id, idx, codecTyped, startAtSecond, new HttpStreamer(req, res), withBinary);
	}
}
