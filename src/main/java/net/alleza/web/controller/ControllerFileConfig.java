/*
 * Exposes file-related settings and jobs under /api/fileConfig. A GET reads and a POST writes the
 * filesystem synchronization and media converter settings, and each POST returns what the write
 * call gives back. Six POST actions start jobs: deleting converted images, audios and videos,
 * extracting covers, running file sync and running the media converter. Each action passes an
 * optional wait flag to the service.
 */
package net.alleza.web.controller;

import javax.servlet.http.HttpServletResponse;

import net.alleza.api.Api;
import net.alleza.api.Since;
import net.alleza.api.file.FilesystemSynchronizationConfig;
import net.alleza.api.file.MediaConverterConfig;
import net.alleza.core.api.file.ServiceFileConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/fileConfig")
public class ControllerFileConfig {

    /**
     * The only dependency, injected by Spring into the field, and every handler delegates to it.
     */
    @Autowired
    private ServiceFileConfig serviceFileConfig;
    
    @RequestMapping(value = "/filesystemSynchronization", method = RequestMethod.GET)
    @ResponseBody
    public FilesystemSynchronizationConfig filesystemSynchronization() {
        return serviceFileConfig.filesystemSynchronizationConfigRead();
    }
    
    /**
     * Overloads the GET handler. The posted config goes to the write call, and its return value is
     * sent back rather than the request body.
     */
    @RequestMapping(value = "/filesystemSynchronization", method = RequestMethod.POST)
    @ResponseBody
    public FilesystemSynchronizationConfig filesystemSynchronization(@RequestBody FilesystemSynchronizationConfig filesystemSynchronizationConfig) {
        return serviceFileConfig.filesystemSynchronizationConfigWrite(filesystemSynchronizationConfig);
    }
    
    @RequestMapping(value = "/mediaConverter", method = RequestMethod.GET)
    @ResponseBody
    public MediaConverterConfig mediaConverter() {
        return serviceFileConfig.mediaConverterConfigRead();
    }
    
    /**
     * Same read and write pairing as the synchronization settings, for the media converter config.
     */
    @RequestMapping(value = "/mediaConverter", method = RequestMethod.POST)
    @ResponseBody
    public MediaConverterConfig mediaConverter(@RequestBody MediaConverterConfig mediaConverterConfig) {
        return serviceFileConfig.mediaConverterConfigWrite(mediaConverterConfig);
    }
    
    /**
     * wait is a primitive boolean, so a missing parameter binds as false. The HttpServletResponse
     * argument makes Spring MVC send an empty 200 for this void handler, and the next five actions
     * follow the same pattern.
     */
    @RequestMapping(value = "/deleteConvertedImages", method = RequestMethod.POST)
    public void deleteConvertedImages(@RequestParam(value = "wait", required = false) boolean wait, HttpServletResponse response) {
        serviceFileConfig.deleteConvertedImagesAsync(wait);
    }
    
    @RequestMapping(value = "/deleteConvertedAudios", method = RequestMethod.POST)
    public void deleteConvertedAudios(@RequestParam(value = "wait", required = false) boolean wait, HttpServletResponse response) {
        serviceFileConfig.deleteConvertedAudiosAsync(wait);
    }
    
    @RequestMapping(value = "/deleteConvertedVideos", method = RequestMethod.POST)
    public void deleteConvertedVideos(@RequestParam(value = "wait", required = false) boolean wait, HttpServletResponse response) {
        serviceFileConfig.deleteConvertedVideosAsync(wait);
    }

    @RequestMapping(value = "/extractAudioVideoCovers", method = RequestMethod.POST)
    public void extractAudioVideoCovers(@RequestParam(value = "wait", required = false) boolean wait, HttpServletResponse response) {
        serviceFileConfig.extractAudioVideoCoversAsync(wait);
    }
    
    @Since(Api.LEVEL_8)
    @RequestMapping(value = "/runFileSync", method = RequestMethod.POST)
    public void runFileSync(@RequestParam(value = "wait", required = false) boolean wait, HttpServletResponse response) {
        serviceFileConfig.runFileSync(wait);
    }
    
    @Since(Api.LEVEL_8)
    @RequestMapping(value = "/runMediaConverter", method = RequestMethod.POST)
    public void runMediaConverter(@RequestParam(value = "wait", required = false) boolean wait, HttpServletResponse response) {
        serviceFileConfig.runMediaConverter(wait);
    }
    
}
