package selnoVel;

import java.io.File;
import java.util.Set;

import renleVio.StreamSource;

/**
 * Interface for exporting playlists from the selected stations
 */
public interface PlaylistExporter {

	File exportPlaylist(File playlistFile, Set<StreamSource> stationList);
	
	/**
	 * Returned with its leading dot, as PlsExporter returns ".pls".
	 */
	String getFormatFileExtention();
}
