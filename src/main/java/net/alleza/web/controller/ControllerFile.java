/*
 * Maps the REST endpoints under /api/f onto five injected services: folders go to the folder
 * service, files to the base file service or the file service, playlists to the playlist service,
 * and audio or video encoding to the media service. Each handler unpacks path variables, query
 * parameters, headers or a JSON body and forwards them. Results are sent back through
 * @ResponseBody. The list and search endpoints build a Pi from fr, mr, dir and order.
 */
package net.alleza.web.controller;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.api.Api;
import net.alleza.api.Since;
import net.alleza.api.common.OptionExists;
import net.alleza.api.file.AudioEncode;
import net.alleza.api.file.File;
import net.alleza.api.file.FileType;
import net.alleza.api.file.FileUpdate;
import net.alleza.api.file.Folder;
import net.alleza.api.file.FolderCreate;
import net.alleza.api.file.FolderFileMix;
import net.alleza.api.file.FolderShare;
import net.alleza.api.file.FolderStackList;
import net.alleza.api.file.FolderUpdate;
import net.alleza.api.file.OrderFile;
import net.alleza.api.file.OrderFolder;
import net.alleza.api.file.Playlist;
import net.alleza.api.file.PlaylistCrup;
import net.alleza.api.file.Target;
import net.alleza.api.file.Text;
import net.alleza.api.file.VideoEncode;
import net.alleza.api.user.Token;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.file.ServiceFile;
import net.alleza.core.api.file.base.ServiceFileBaseFile;
import net.alleza.core.api.file.base.ServiceFileBaseFolder;
import net.alleza.core.api.file.media.ServiceFileMedia;
import net.alleza.core.api.file.playlist.ServiceFilePlaylist;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.Base64Utils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/f")
public class ControllerFile {
    
    /**
     * Spring injects all five services into fields, and there are no setters, so the controller
     * only works inside a Spring context.
     */
    @Autowired
    private ServiceFile serviceFile;
    @Autowired
    private ServiceFileBaseFile serviceFileBaseFile;
    @Autowired
    private ServiceFileBaseFolder serviceFileBaseFolder;
    @Autowired
    private ServiceFileMedia serviceFileMedia;
    @Autowired
    private ServiceFilePlaylist serviceFilePlaylist;
    
    // Folders

    @RequestMapping(value = "/folder/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Folder folder(@PathVariable("id") long id) {
        return serviceFileBaseFolder.one(id);
    }
    
    /**
     * A null or empty path only calls create. A non-empty path calls createFS, then starts
     * syncAsync for the new folder with wait set to false, and returns the folder from createFS.
     */
    @RequestMapping(value = "/folder", method = RequestMethod.POST)
    @ResponseBody
    public Folder folderCreate(@RequestBody FolderCreate folderCreate) {
        // StringUtils.isEmpty counts both null and "" as empty, so a body with no path takes this
        // branch.
        if(StringUtils.isEmpty(folderCreate.getPath())) {
            return serviceFileBaseFolder.create(folderCreate);
        } else {
            Folder folder = serviceFileBaseFolder.createFS(folderCreate);
            // This must come after createFS, because it needs the id of the folder that createFS
            // returned. Here the sync always runs with wait false, while folderSync lets the
            // caller choose.
            serviceFileBaseFolder.syncAsync(folder.getId(), false);
            return folder;
        }
    }
    
    /**
     * Shares its URL with the GET above. The HTTP method picks the handler, and the updated folder
     * from the service is returned.
     */
    @RequestMapping(value = "/folder/{id}", method = RequestMethod.POST)
    @ResponseBody
    public Folder folderUpdate(@PathVariable("id") long id, @RequestBody FolderUpdate folderUpdate) {
        return serviceFileBaseFolder.update(id, folderUpdate);
    }
    
    /**
     * The HttpServletResponse argument makes Spring MVC treat a void handler as having written the
     * response itself, so no view is looked up and an empty 200 goes back. The other void handlers
     * here rely on the same rule.
     */
    @RequestMapping(value = "/folder/{id}", method = RequestMethod.DELETE)
    public void folderDelete(@PathVariable("id") long id, HttpServletResponse res) {
        serviceFileBaseFolder.delete(id);
    }
    
    @RequestMapping(value = "/folder/{id}/unbind", method = RequestMethod.POST)
    public void folderUnbind(@PathVariable("id") long id, HttpServletResponse res) {
        serviceFileBaseFolder.unbind(id);
    }

    /**
     * wait is an optional primitive boolean, so a missing parameter binds as false. It is passed
     * straight to syncAsync.
     */
    @RequestMapping(value = "/folder/{id}/sync", method = RequestMethod.POST)
    public void folderSync(@PathVariable("id") long id, @RequestParam(value = "wait", required = false) boolean wait, HttpServletResponse res) {
        serviceFileBaseFolder.syncAsync(id, wait);
    }
    
    /**
     * The destination comes from the Target body's getTarget and is passed as the second argument.
     */
    @RequestMapping(value = "/folder/{id}/move", method = RequestMethod.POST)
    public void folderMove(@PathVariable("id") long id, @RequestBody Target target, HttpServletResponse res) {
        serviceFileBaseFolder.move(id, target.getTarget());
    }
    
    /**
     * Unlike fileCopy, a folder copy returns nothing to the client.
     */
    @RequestMapping(value = "/folder/{id}/copy", method = RequestMethod.POST)
    public void folderCopy(@PathVariable("id") long id, @RequestBody Target target, HttpServletResponse res) {
        serviceFileBaseFolder.copy(id, target.getTarget());
    }
    
    @RequestMapping(value = "/folder/{id}/share", method = RequestMethod.GET)
    @ResponseBody
    public FolderShare folderShare(@PathVariable("id") long id) {
        return serviceFileBaseFolder.share(id);
    }
    
    /**
     * Overloads the GET handler of the same name. The body goes to shareUpdate, and the share it
     * returns is sent back.
     */
    @RequestMapping(value = "/folder/{id}/share", method = RequestMethod.POST)
    @ResponseBody
    public FolderShare folderShare(@PathVariable("id") long id, @RequestBody FolderShare share) {
        return serviceFileBaseFolder.shareUpdate(id, share);
    }
    
    /**
     * hideOwn and hideForeign are optional, so each is false when absent and both are passed on in
     * that order.
     */
    @RequestMapping(value = "/folder/{id}/list", method = RequestMethod.GET)
    @ResponseBody
    public List<Folder> folderList(@PathVariable("id") long id, @RequestParam(value = "hideOwn",required = false) boolean hideOwn, @RequestParam(value = "hideForeign",required = false) boolean hideForeign) {
        return serviceFileBaseFolder.all(id, hideOwn, hideForeign);
    }
    
    @RequestMapping(value = "/folder/{id}/stack", method = RequestMethod.GET)
    @ResponseBody
    public List<Folder> folderStack(@PathVariable("id") long id) {
        return serviceFileBaseFolder.stack(id);
    }
    
    /**
     * Combines stack and list in one response. For id 0 the stack is never set and only items is
     * filled. Any other id, for example 5, gets stack(5) and all(5, hideOwn, hideForeign) from two
     * service calls.
     */
    @RequestMapping(value = "/folder/{id}/stacklist", method = RequestMethod.GET)
    @ResponseBody
    public FolderStackList folderStacklist(@PathVariable("id") long id, @RequestParam(value = "hideOwn",required = false) boolean hideOwn, @RequestParam(value = "hideForeign",required = false) boolean hideForeign) {
        FolderStackList result = new FolderStackList();
        if(id != 0) {
            result.setStack(serviceFileBaseFolder.stack(id));
        }
        result.setItems(serviceFileBaseFolder.all(id, hideOwn, hideForeign));
        return result;
    }
    
    /**
     * Each with flag adds one part. Child folders are listed for any id, including 0, with both
     * hide flags false. For id 0 nothing else is filled, whatever the other flags are. Files are
     * listed with a Pi of (0, 0, "asc", NAME), type FILE and details false.
     */
    @RequestMapping(value = "/folder/{id}/mix", method = RequestMethod.GET)
    @ResponseBody
    public FolderFileMix folderFileMix(@PathVariable("id") long id, @RequestParam(value = "withFolder",required = false) boolean withFolder, @RequestParam(value = "withStack",required = false) boolean withStack, @RequestParam(value = "withFolders",required = false) boolean withFolders, @RequestParam(value = "withFiles",required = false) boolean withFiles) {
        FolderFileMix result = new FolderFileMix();
        if(withFolders) {
            result.setFolders(serviceFileBaseFolder.all(id, false, false));
        }
        if(id != 0) {
            // withStack wins over withFolder. When both are true, the folder is taken from the
            // stack and no second lookup is made.
            if(withStack) {
                result.setStack(serviceFileBaseFolder.stack(id));
                // Uses the last entry of the stack as the folder. This needs stack(id) to return
                // at least one entry, since size()-1 on an empty list throws
                // IndexOutOfBoundsException.
                result.setFolder(result.getStack().get(result.getStack().size()-1));
            } else if(withFolder) {
                result.setFolder(serviceFileBaseFolder.one(id));
            }
            if(withFiles) {
                result.setFiles(serviceFileBaseFile.all(id, new Pi(0, 0, "asc", OrderFile.NAME), FileType.FILE, false));
            }
        }
        return result;
    }
    
    /**
     * Defaults are folder 0, fr 0, mr 0, dir "asc" and order NAME. The order text must match an
     * OrderFolder constant name, or binding fails before the method runs.
     */
    @Since(Api.LEVEL_9)
    @RequestMapping(value = "/folder/search", method = RequestMethod.GET)
    @ResponseBody
    public List<Folder> folderSearch(@RequestParam(value = "s", required = true) String searchString,
            @RequestParam(value = "folder", required = false, defaultValue = "0") long folder,
            @RequestParam(value = "fr", required = false, defaultValue = "0") int fr,
            @RequestParam(value = "mr", required = false, defaultValue = "0") int mr,
            @RequestParam(value = "dir", required = false, defaultValue = "asc") String dir,
            @RequestParam(value = "order", required = false, defaultValue = "NAME") OrderFolder order) {
        // The service takes the folder id before the search string, which is the reverse of the
        // parameter order here.
        return serviceFileBaseFolder.search(folder, searchString, new Pi(fr, mr, dir, order));
    }
    
    // Files
    
    @RequestMapping(value = "/file", method = RequestMethod.POST)
    @ResponseBody
    public File fileCreate(HttpServletResponse response, HttpServletRequest req, @RequestHeader("X-LM-filename") String headerFilename, @RequestHeader(value = "X-LM-folder", required = true) long folderID, @RequestHeader(value = "X-LM-filetsmod", required = false) Long fileTsMod, @RequestHeader(value = "X-LM-existop", required = false) OptionExists optionExists) throws IOException {
        // The filename header may be Base64 of UTF-8 bytes, which lets non-ASCII names travel in a
        // header. If decoding fails, the raw value is used. A plain name that happens to be valid
        // Base64 of UTF-8 is decoded too. An empty header is passed on unchanged.
        if(headerFilename != null && headerFilename.length() != 0) {
            // If either step throws, headerFilename keeps the header value, because it is only
            // reassigned after both the Base64 and the UTF-8 decode succeed.
            try {
                // This throws IllegalArgumentException for characters outside the Base64 alphabet,
                // so a name containing a dot or a space is kept as it was sent.
                byte[] decodeFromString = Base64Utils.decodeFromString(headerFilename);
                // A decoder from newDecoder throws CharacterCodingException on bytes that are not
                // valid UTF-8, rather than inserting replacement characters as new String(bytes,
                // UTF_8) would, so invalid UTF-8 keeps the raw header.
                headerFilename = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(decodeFromString)).toString();
            } catch(IllegalArgumentException | CharacterCodingException ex) {
                // Filename wasn't Base64. Use it as it is.
            }
        }
        // The request body stream is passed to the service unread. X-LM-filename and X-LM-folder
        // are both required, so a missing one fails binding before this method runs. fileTsMod and
        // optionExists are null when their headers are absent.
        return serviceFileBaseFile.create(folderID, headerFilename, fileTsMod, optionExists, req.getInputStream());
    }
    
    /**
     * details defaults to true for a single file, while the list and search endpoints default it
     * to false.
     */
    @RequestMapping(value = "/file/{id}", method = RequestMethod.GET)
    @ResponseBody
    public File file(@PathVariable("id") long id,
            @RequestParam(value = "details" , required = false, defaultValue = "true") boolean details) {
        return serviceFileBaseFile.one(id, details);
    }
    
    /**
     * The FileUpdate body and the details flag go to update, and the file it returns is sent back.
     */
    @RequestMapping(value = "/file/{id}", method = RequestMethod.POST)
    @ResponseBody
    public File fileUpdate(@PathVariable("id") long id,
            @RequestParam(value = "details" , required = false, defaultValue = "true") boolean details,
            @RequestBody FileUpdate fileUpdate) {
        return serviceFileBaseFile.update(id, fileUpdate, details);
    }
    
    @RequestMapping(value = "/file/{id}", method = RequestMethod.DELETE)
    public void fileDelete(@PathVariable("id") long id, HttpServletResponse res) {
        serviceFileBaseFile.delete(id);
    }

    /**
     * A GET on this URL calls tokenCrup and returns the Token it gives.
     */
    @RequestMapping(value = "/file/{id}/token", method = RequestMethod.GET)
    @ResponseBody
    public Token fileToken(@PathVariable("id") long id) {
        return serviceFileBaseFile.tokenCrup(id);
    }
    
    @RequestMapping(value = "/file/{id}/folder", method = RequestMethod.GET)
    @ResponseBody
    public Folder fileFolder(@PathVariable("id") long id) {
        return serviceFileBaseFile.folder(id);
    }
    
    /**
     * charset is optional and is null when absent. It is passed on as is to fileTextRead.
     */
    @RequestMapping(value = "/file/{id}/text", method = RequestMethod.GET)
    @ResponseBody
    public Text fileText(@PathVariable("id") long id, @RequestParam(value = "charset", required = false) String charset) {
        return serviceFile.fileTextRead(id, charset);
    }
    
    /**
     * Overloads the GET handler of the same name. The Text body goes to fileTextWrite and nothing
     * is returned.
     */
    @RequestMapping(value = "/file/{id}/text", method = RequestMethod.POST)
    public void fileText(@PathVariable("id") long id, @RequestBody Text text, HttpServletResponse res) {
        serviceFile.fileTextWrite(id, text);
    }
    
    /**
     * A file move returns nothing, while a file copy returns the File from the service.
     */
    @RequestMapping(value = "/file/{id}/move", method = RequestMethod.POST)
    public void fileMove(@PathVariable("id") long id, @RequestBody Target target, HttpServletResponse res) {
       serviceFileBaseFile.move(id, target.getTarget());
    }
    
    @RequestMapping(value = "/file/{id}/copy", method = RequestMethod.POST)
    @ResponseBody
    public File fileCopy(@PathVariable("id") long id, @RequestBody Target target) {
       return serviceFileBaseFile.copy(id, target.getTarget());
    }
    
    /**
     * Returns the File that reindex gives back, so the client sees the result in the same call.
     */
    @RequestMapping(value = "/file/{id}/reindex", method = RequestMethod.POST)
    @ResponseBody
    public File fileReindex(@PathVariable("id") long id) {
       return serviceFileBaseFile.reindex(id);
    }
    
    
    /**
     * Only folder is required. The defaults are fr 0, mr 0, dir "asc", order NAME, fileType FILE
     * and details false, and order and fileType must match enum constant names.
     */
    @RequestMapping(value = "/files/list", method = RequestMethod.GET)
    @ResponseBody
    public List<File> filesList(
            @RequestParam(value = "folder", required = true) long folder,
            @RequestParam(value = "fr", required = false, defaultValue = "0") int fr,
            @RequestParam(value = "mr", required = false, defaultValue = "0") int mr,
            @RequestParam(value = "dir", required = false, defaultValue = "asc") String dir,
            @RequestParam(value = "order", required = false, defaultValue = "NAME") OrderFile order,
            @RequestParam(value = "fileType", required = false, defaultValue = "FILE") FileType fileType,
            @RequestParam(value = "details", required = false, defaultValue = "false") boolean details) {
        return serviceFileBaseFile.all(folder, new Pi(fr, mr, dir, order), fileType, details);
    }
    
    /**
     * Takes the same defaults as the list endpoint plus the required search string s. Here folder
     * is optional and defaults to 0.
     */
    @RequestMapping(value = "/files/search", method = RequestMethod.GET)
    @ResponseBody
    public List<File> filesSearch(
            @RequestParam(value = "s", required = true) String searchString,
            @RequestParam(value = "folder", required = false, defaultValue = "0") long folder,
            @RequestParam(value = "fr", required = false, defaultValue = "0") int fr,
            @RequestParam(value = "mr", required = false, defaultValue = "0") int mr,
            @RequestParam(value = "dir", required = false, defaultValue = "asc") String dir,
            @RequestParam(value = "order", required = false, defaultValue = "NAME") OrderFile order,
            @RequestParam(value = "fileType", required = false, defaultValue = "FILE") FileType fileType,
            @RequestParam(value = "details", required = false, defaultValue = "false") boolean details) {
        return serviceFileBaseFile.search(folder, searchString, new Pi(fr, mr, dir, order), fileType, details);
    }
    
    /**
     * Only a folder id is taken, with no Pi, type or details options, and it goes straight to geo.
     */
    @Since(Api.LEVEL_9)
    @RequestMapping(value = "/files/geotagged", method = RequestMethod.GET)
    @ResponseBody
    public List<File> filesGeotagged(
            @RequestParam(value = "folder", required = true) long folder) {
        return serviceFileBaseFile.geo(folder);
    }
    
    // Playlists

    @RequestMapping(value = "/playlist", method = RequestMethod.POST)
    @ResponseBody
    public Playlist playlistCrup(@RequestBody PlaylistCrup playlistCrup) {
        // The whole PlaylistCrup body is passed to crup, and the playlist it returns is sent back.
        return serviceFilePlaylist.crup(playlistCrup);
    }
    
    @RequestMapping(value = "/playlist/{id}", method = RequestMethod.DELETE)
    public void playlistDelete(@PathVariable("id") long id, HttpServletResponse res) {
        serviceFilePlaylist.delete(id);
    }
    
    @RequestMapping(value = "/playlist/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Playlist playlist(@PathVariable("id") long id) {
        return serviceFilePlaylist.one(id);
    }

    @RequestMapping(value = "/playlists/list", method = RequestMethod.GET)
    @ResponseBody
    public List<Playlist> playlistsList(HttpServletResponse res,
            @RequestParam(value = "items", required = false, defaultValue = "false") boolean items,
            @RequestParam(value = "details", required = false, defaultValue = "false") boolean details) {
        return serviceFilePlaylist.all(items, details);
    }

    // Media
    
    @RequestMapping(value = "/video/{id}/encode", method = RequestMethod.POST)
    public void videoEncode(@PathVariable("id") long id, @RequestParam(value = "wait", required = false) boolean wait, @RequestBody VideoEncode
            videoEncode, HttpServletResponse res) {
        // wait is false when absent. The VideoEncode body and the flag go to videoEncodeAsync
        // unchanged, and an empty response follows.
        serviceFileMedia.videoEncodeAsync(id, videoEncode, wait);
    }

    @RequestMapping(value = "/audio/{id}/encode", method = RequestMethod.POST)
    public void audioEncode(@PathVariable("id") long id, @RequestParam(value = "wait", required = false) boolean wait, @RequestBody AudioEncode audioEncode, HttpServletResponse res) {
        // Same pattern as the video endpoint, with an AudioEncode body and audioEncodeAsync.
        serviceFileMedia.audioEncodeAsync(id, audioEncode, wait);
    }
    
}
