/*
 * Exports two sources given in a set to a .pls file and checks the exact lines: entries in name
 * order (here also URL order), numbered from 1, each with File, Title and Length -1, then the
 * count and Version=2.
 */
package selnoVel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renleVio.StreamSource;

class PlsExporterTest {

	@Test
	void writesSortedPlsEntries(@TempDir Path dir) throws Exception {
		// A null constructor argument is enough for exportPlaylist and getFormatFileExtention.
		PlsExporter exporter = new PlsExporter(null);
		File written = exporter.exportPlaylist(dir.resolve("list.pls").toFile(), Set.of(
				new StreamSource("Zeta", "http://z"), new StreamSource("Alpha", "http://a")));

		assertEquals(List.of("[playlist]", "File1=http://a", "Title1=Alpha", "Length1=-1", "File2=http://z",
				"Title2=Zeta", "Length2=-1", "NumberofEntries=2", "Version=2"), Files.readAllLines(written.toPath()));
		assertEquals(".pls", exporter.getFormatFileExtention());
	}
}
