/*
 * Writes a set of stations as a PLS playlist behind the PlaylistExporter interface. exportPlaylist
 * sorts the stations by name, writes the header, numbered File, Title and Length entries and the
 * footer, and returns the file, or null when writing failed or the file is missing afterwards.
 */
package selnoVel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

import renleVio.StreamSource;

/**
 * Exports selected streams to a Winamp pls playlist
 */
public class PlsExporter implements PlaylistExporter {
	String formatExtention = ".pls";
	Shell shell;
	
	public PlsExporter(Shell shell) {
		this.shell = shell;
	}

	@Override
	public File exportPlaylist(File playlistFile, Set<StreamSource> stationList) {
		File playlist = null;
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(playlistFile))) {
			bw.write("[playlist]");
			bw.newLine();

			
			List<StreamSource> stationListToSort = new ArrayList<>();
			stationListToSort.addAll(stationList);

			// Case-sensitive ordering by name, the same as in Live24RenleVio.exportPlaylist.
			stationListToSort.sort(new Comparator<StreamSource>() {

				@Override
				public int compare(StreamSource o1, StreamSource o2) {
					return (o1.getName().compareTo(o2.getName()));
				}
			});

			int i = 1;
			for (StreamSource station : stationListToSort) {
				bw.write("File" + i + "=" + station.getUrl());
				bw.newLine();
				bw.write("Title" + i + "=" + station.getName());
				bw.newLine();
				bw.write("Length" + i + "=-1");
				bw.newLine();
				i++;
			}

			int entriesExported = stationList.size();
			bw.write("NumberofEntries=" + entriesExported);
			System.out.println(entriesExported + " entries exported!");
			bw.newLine();
			bw.write("Version=2");

			bw.close();
			// Set only after every write succeeded; an IOException leaves it null, which the check
			// below turns into a null return.
			playlist = new File(playlistFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(playlist != null && playlist.exists()){
			return playlist;
		}
		else{
			return null;
		}
	}

	@Override
	public String getFormatFileExtention() {
		return formatExtention;
	}

}
