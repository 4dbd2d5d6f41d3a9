// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.file.playlist;

import java.util.List;
import net.alleza.api.file.Playlist;
import net.alleza.api.file.PlaylistCrup;

public interface ServiceFilePlaylist {
	Playlist crup(PlaylistCrup playlistCrup);

	void delete(long id);

	Playlist one(long id);

	List<Playlist> all(boolean items, boolean details);
}
