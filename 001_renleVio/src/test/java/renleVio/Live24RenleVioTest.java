/*
 * Starts a local radio site on a free port before all tests and points the static
 * Live24RenleVio.siteUrl at it, so the scraper's static methods read its pages. The tests cover
 * locations and categories, the stations of one category, a category page that fails to load, and
 * main writing one playlist of all stations. The main test adds a failing category to the shared
 * static stationCategories and removes it once main returns.
 */
package renleVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import radiosite.RadioSite;

/** Runs the scraper against the radio site stand-in on a free port. */
class Live24RenleVioTest {

	static RadioSite site;

	@BeforeAll
	static void startSite() throws Exception {
		site = new RadioSite(RadioSite.class.getResourceAsStream("/radiosite/site.txt"));
		Live24RenleVio.siteUrl = "http://127.0.0.1:" + site.start(0);
	}

	@AfterAll
	static void stopSite() {
		site.stop();
	}

	static Set<String> names(Set<StreamCategory> categories) {
		// A TreeSet of names, so comparing with Set.of ignores order and duplicates.
		return categories.stream().map(StreamCategory::getName).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void loadsLocationsWithoutSuggestLinkAndCategories() {
		assertEquals(Set.of("Athens", "Thessaloniki", "crete"), names(Live24RenleVio.getLocationList()));
		assertEquals(Set.of("Rock-Pop", "News", "greek music"), names(Live24RenleVio.getCategoryList()));
		// A category's url is absolute: siteUrl followed by its path.
		assertTrue(Live24RenleVio.getCategoryList().stream()
				.anyMatch(c -> c.getUrl().equals(Live24RenleVio.siteUrl + "/category/rock")));
	}

	@Test
	void collectsStationsOfCategoryWithNameAndStream() {
		Set<StreamSource> rock = Live24RenleVio.getStationFromCategoryLink(Live24RenleVio.siteUrl + "/category/rock");
		assertEquals(Set.of("Rock FM", "Pepper 96.6", "Metropolis 95.5"),
				rock.stream().map(StreamSource::getName).collect(Collectors.toSet()));
		// A source with an empty name, and below with the URL in other letter case, is still
		// found, so membership here goes by the URL alone without regard to case.
		assertTrue(rock.contains(new StreamSource("", "http://stream.example.org/rockfm.mp3")));
		assertTrue(rock.contains(new StreamSource("", "HTTP://stream.example.org/RockFM.mp3")));
	}

	@Test
	void pageThatFailsToLoadGivesNoStations() {
		// A failing page yields an empty set, not an exception.
		assertTrue(Live24RenleVio.getStationFromCategoryLink(Live24RenleVio.siteUrl + "/category/missing").isEmpty());
	}

	@Test
	void mainExportsAllStationsOfAllCategoriesOnceAndSkipsAFailingCategory() throws Exception {
		StreamCategory missing = new StreamCategory();
		missing.setName("missing");
		missing.setUrl(Live24RenleVio.siteUrl + "/category/missing");
		Live24RenleVio.stationCategories.add(missing);
		// main writes its playlist to a fixed absolute path, read back below.
		Live24RenleVio.main(new String[0]);
		Live24RenleVio.stationCategories.remove(missing);
		List<String> lines = Files.readAllLines(Path.of("/home/user/RadioStationsGR/allStations.pls"));
		// The file starts with [playlist]; the entry count is the line before the last, as in the
		// layout PlsExporterTest checks.
		assertEquals("[playlist]", lines.get(0));
		// Six stations in the stand-in's categories; Pepper is in two of them and is written once.
		assertEquals("NumberofEntries=6", lines.get(lines.size() - 2));
		assertEquals(1, lines.stream().filter(l -> l.endsWith("=Pepper 96.6")).count());
	}
}
