/*
 * Mutable holder for a category or location: its name and page URL, plus sets of stations and
 * sub-categories. The getters hand out the live sets, so changes made through them show up here,
 * and the set setters replace the sets outright.
 */
package renleVio;

import java.util.HashSet;
import java.util.Set;

public class StreamCategory {

	String url;
	String name;
	Set<StreamSource> stations = new HashSet<StreamSource>();
	Set<StreamCategory> subCategories = new HashSet<StreamCategory>();

	public Set<StreamCategory> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(Set<StreamCategory> subCategories) {
		this.subCategories = subCategories;
	}

	public Set<StreamSource> getStations() {
		return stations;
	}

	public void setStations(Set<StreamSource> stations) {
		this.stations = stations;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addSubCategory(StreamCategory category) {
		this.subCategories.add(category);
	}
}
