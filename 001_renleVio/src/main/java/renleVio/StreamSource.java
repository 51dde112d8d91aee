package renleVio;

public class StreamSource {

	String streamURL;
	String name;

	public StreamSource(String stationName, String link) {
		this.name = stationName;
		this.streamURL = link;
	}

	public String getUrl() {
		return streamURL;
	}

	public void setUrl(String url) {
		this.streamURL = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Station identity is only equal by URL
		if (!(obj instanceof StreamSource))
			return false;
		
		StreamSource otherStation = (StreamSource)obj; 
		if (streamURL.equalsIgnoreCase(otherStation.getUrl()))
			return true;
			
		return false;
	}
	
	/**
	 * Only the URL is hashed, ignoring case, to match equals. Changing the URL of a station already
	 * held in a HashSet makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		return streamURL.toLowerCase(java.util.Locale.ROOT).hashCode();
	}

}
