// Stand-in for the host program (see README): its playlists of its one user, kept in memory.
package net.alleza.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import net.alleza.api.file.Playlist;
import net.alleza.api.file.PlaylistCrup;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.file.playlist.ServiceFilePlaylist;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceFilePlaylistStandIn implements ServiceFilePlaylist {

	@Autowired
	private ServiceFileBaseFileStandIn files;

	private final AtomicLong ids = new AtomicLong();
	private final Map<Long, Playlist> playlists = new ConcurrentSkipListMap<>();

	/** Each file of the playlist must exist. */
	@Override
	public Playlist crup(PlaylistCrup playlistCrup) {
		List<Long> fileIds = playlistCrup.fileIds != null ? new ArrayList<>(playlistCrup.fileIds) : new ArrayList<>();
		fileIds.forEach(id -> files.one(id, false));
		Playlist playlist = playlistCrup.id == null ? new Playlist() : one(playlistCrup.id);
		playlist.fileIds = fileIds;
		playlist.name = playlistCrup.name;
		if (playlistCrup.id == null) {
			playlist.id = ids.incrementAndGet();
			playlists.put(playlist.id, playlist);
		}
		return playlist;
	}

	@Override
	public void delete(long id) {
		one(id);
		playlists.remove(id);
	}

	@Override
	public Playlist one(long id) {
		Playlist playlist = playlists.get(id);
		if (playlist == null) {
			throw new NotFoundException("No playlist " + id);
		}
		return playlist;
	}

	/** With items, each playlist comes with its files that still exist. */
	@Override
	public List<Playlist> all(boolean items, boolean details) {
		return playlists.values().stream().sorted(Comparator.comparing((Playlist p) -> p.name, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))).map(p -> {
			Playlist listed = new Playlist();
			listed.id = p.id;
			listed.name = p.name;
			listed.fileIds = p.fileIds;
			listed.items = items ? p.fileIds.stream().filter(files.files::containsKey).map(files.files::get).collect(Collectors.toList()) : null;
			return listed;
		}).collect(Collectors.toList());
	}
}
