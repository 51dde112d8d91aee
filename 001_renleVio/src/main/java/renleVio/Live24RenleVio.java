/*
 * Scrapes a radio directory site with jsoup and writes what it finds as PLS playlists. The main
 * page's #submenu gives location and category links. Each category page lists stations whose
 * .listen links lead to station pages, where a station's stream URL and name are read from script
 * lines. Every station found also lands in the static allStationsList, so main must run
 * loadCategories, then exportCategories to fill that set, then exportAllStations to write it.
 */
package renleVio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Live24RenleVio {

	/**
	 * Sent as the User-Agent on main-page and category-page requests; station-page requests in
	 * getStationsFromCategoryPage are made without it.
	 */
	static String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30";

	/**
	 * StreamSource equality is by case-insensitive URL, so a station listed under several
	 * categories is held here once.
	 */
	static Set<StreamSource> allStationsList = new HashSet<StreamSource>();
	static Set<StreamCategory> stationCategories = new HashSet<StreamCategory>();
	static Set<StreamCategory> stationLocations = new HashSet<StreamCategory>();
	// The site's base address; the system property live24.url points the code at another one.
	static String siteUrl = System.getProperty("live24.url", "http://live24.gr");

	public static void main(String[] args) {
		loadCategories();
		exportCategories();
		exportAllStations();
	}
	
	
	
	/**
	 * Each call fetches the main page again and adds to the shared set, then returns that same
	 * set, not a copy.
	 */
	public static Set<StreamCategory> getLocationList(){
		loadLocations();
		return stationLocations;
	}
	
	
	
	public static Set<StreamCategory> getCategoryList(){
		loadCategories();
		return stationCategories;
	}
	
	
	
	private static void exportAllStations() {
		if(allStationsList.size()==0){
			System.out.println("No stations collected!");
			return;
		}
		// mkdirs creates the fixed directory and any missing parents before the file is opened.
		File exportFile = new File("/home/user/RadioStationsGR/", "allStations" + ".pls");
		exportFile.getParentFile().mkdirs();
		
		exportPlaylist(exportFile, allStationsList);
	}



	private static void exportCategories() {
		if(stationCategories.size()==0){
			System.out.println("Categories not loaded!");
			return;
		}
		
		// The set returned by getStationsFromCategoryPage is dropped, since that method already
		// adds its stations to allStationsList; a failed category is logged and the loop goes on
		// to the next.
		for(StreamCategory category : stationCategories){

			Document categoryPage = null;
			try {
				categoryPage = Jsoup.connect(category.getUrl()).userAgent(userAgent).timeout(5000).get();
				getStationsFromCategoryPage(categoryPage);
			} catch (IOException e) {
				System.out.println("Error loading stations from category" + category.getName());
				e.printStackTrace();
			}
		}
	}
	
	
	
	private static void loadCategories()  {
		try {
			Document mainPage = Jsoup.connect(siteUrl).userAgent(userAgent).timeout(5000).get();

			// Only IOException is caught, so a page without #submenu or with fewer than two .items
			// blocks throws out of here; the second block holds categories, the first locations.
			Element subMenu = mainPage.getElementById("submenu");
			Elements rows =  subMenu.select(".row");
			Elements categoryElements = rows.select(".items").get(1).select("a");//get category list
			
			for (int i=0; i<categoryElements.size(); i++) {
				Element categoryElement = categoryElements.get(i);
				String categoryTitle = categoryElement.attr("title");
				String categoryLink = siteUrl + categoryElement.attr("href");
				StreamCategory category = new StreamCategory();
				// For example "Rock/Pop" is stored as "Rock-Pop", while the line printed below
				// still shows the raw title.
				category.setName(categoryTitle.replace('\\', '-').replace('/', '-'));//cut possible wrong folder seperators
				category.setUrl(categoryLink);
				stationCategories.add(category);
					
				System.out.println(categoryTitle + "\t" + categoryLink);
				
			}
		} catch (IOException e) {
			System.out.println("Error getting categories!");
			e.printStackTrace();
		}
		
	}

	
	private static void exportLocations() {

		if(stationLocations.size()==0){
			System.out.println("Locations not loaded!");
			return;
		}
		
		for(StreamCategory category : stationLocations){

			Document locationPage = null;
			try {
				locationPage = Jsoup.connect(category.getUrl()).userAgent(userAgent).timeout(5000).get();

			} catch (IOException e) {
				System.out.println("Error loading stations from location" + category.getName());
				e.printStackTrace();
			}
		}
	}
	
	
	private static void loadLocations() {
		try {
			Document mainPage = Jsoup.connect(siteUrl).userAgent(userAgent).timeout(5000).get();

			Element subMenu = mainPage.getElementById("submenu");
			Elements rows =  subMenu.select(".row");
			// An empty block adds nothing, since the loop bound below becomes -1.
			Elements locationElements = rows.select(".items").get(0).select("a");//get location list
			
			//iterate one less to dont get the 'suggest item' link
			for (int i=0; i<locationElements.size()-1; i++) {
				Element locationElement = locationElements.get(i);
				String locationTitle = locationElement.attr("title");
				String locationLink = siteUrl + locationElement.attr("href");
				StreamCategory location = new StreamCategory();
				location.setName(locationTitle.replace('\\', '-').replace('/', '-'));//cut possible wrong folder seperators
				location.setUrl(locationLink);
				stationLocations.add(location);
					
				System.out.println(locationTitle + "\t" + locationLink);
				
			}
		} catch (IOException e) {
			System.out.println("Error getting locations!");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the stations of one category page, or an empty set if the page cannot be fetched;
	 * stations found are also added to allStationsList.
	 */
	public static Set<StreamSource> getStationFromCategoryLink(String link){
		Set<StreamSource> retrievedStations = new HashSet<StreamSource>();

		
		
		Document categoryPage = null;
		try {
			categoryPage = Jsoup.connect(link).userAgent(userAgent).timeout(5000).get();
			retrievedStations = getStationsFromCategoryPage(categoryPage);
		} catch (IOException e) {
			System.out.println("Error connecting to: " + link);
			e.printStackTrace();
		}

		
		return retrievedStations;
		
	}



	private static Set<StreamSource> getStationsFromCategoryPage(Document categoryPage) {
		
		Set<StreamSource> categoryStationList = new HashSet<StreamSource>();
		
		// #leftRadioList li a[class=listen]
		Element listParentDiv = categoryPage.getElementById("leftRadioList");
		// getAllElements includes the div itself, and select keeps every li beneath it; each
		// .listen anchor inside is followed as a station link.
		Elements stationElements = listParentDiv.getAllElements().select("li");

		for (Element element : stationElements) {
			Elements listenButton = element.select(".listen");

			for (Element listenLink : listenButton) {
				String stationPageLink = siteUrl + listenLink.attr("href");
				try {
					// A failed station page is logged and skipped, so the returned set can be
					// smaller than the number of links.
					Document stationPage = Jsoup.connect(stationPageLink).get();
					StreamSource station = getStationFromStationPage(stationPage);
					categoryStationList.add(station);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("Error processing " + stationPageLink);
				}
			}
		}
		
		allStationsList.addAll(categoryStationList);
		return categoryStationList;
	}



	private static StreamSource getStationFromStationPage(Document stationPage) {
		StreamSource extractedStation = null;
		String stationPageText = stationPage.toString();
		String[] htmlRows = stationPageText.split("\n");

		// looking for script lines of the form
		// streamsrc: '<stream url>', ...
		// radioStationName ='<station name>';
		String link = "unknown link";
		String stationName = "unknown station name";

		for (String line : htmlRows) {
			if (line.trim().startsWith("streamsrc:")) {
				link = line.substring(line.indexOf('\'') + 1);
				link = link.substring(0, link.indexOf('\''));
			}

			if (line.trim().startsWith("radioStationName")) {
				stationName = line.substring(line.indexOf('\'') + 1);
				stationName = stationName.substring(0, stationName.indexOf('\''));
			}

		}

		extractedStation = new StreamSource(stationName, link);
		System.out.println("Got data for: " + extractedStation.getName());
		return extractedStation;
	}

	public static void exportPlaylist(File playlistFile, Set<StreamSource> stationList) {

		try (BufferedWriter bw = new BufferedWriter(new FileWriter(playlistFile))) {
			bw.write("[playlist]");
			bw.newLine();

			
			// Sorted by name with case-sensitive String.compareTo, so "Zeta" comes before "alpha".
			List<StreamSource> stationListToSort = new ArrayList<>();
			stationListToSort.addAll(stationList);

			
			stationListToSort.sort(new Comparator<StreamSource>() {

				@Override
				public int compare(StreamSource o1, StreamSource o2) {
					return (o1.getName().compareTo(o2.getName()));
				}
			});
			

			// Entries are numbered from 1; Length -1 marks a stream of no fixed length.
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
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
