/*
 * Stand-in of the radio site that 001_renleVio reads (the real site can't be reached from here).
 * An HTTP server on 127.0.0.1 that computes its pages from a data file (radiosite/site.txt, or
 * the file named by the second argument) in the layout the part's parser reads:
 *   /                   #submenu .row .items: locations (plus the last "suggest" link), then categories
 *   /location/<slug>    #leftRadioList li a.listen links to the station pages
 *   /category/<slug>    the same
 *   /radio/<id>         script lines  streamsrc: '<url>',  and  radioStationName ='<name>';
 * Usage: RadioSite <port> [data file]
 */
package radiosite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RadioSite {

	final List<String[]> locations = new ArrayList<>();
	final List<String[]> categories = new ArrayList<>();
	final List<String[]> stations = new ArrayList<>();
	private HttpServer server;

	public RadioSite(InputStream data) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|");
			switch (f[0]) {
			case "location": locations.add(f); break;
			case "category": categories.add(f); break;
			case "station": stations.add(f); break;
			default: throw new IOException("Unknown entry: " + line);
			}
		}
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		String page = null;
		if (path.length == 0) page = mainPage();
		else if (path.length == 3 && (path[1].equals("location") || path[1].equals("category")))
			page = listPage(path[1].equals("location") ? locations : categories, path[2]);
		else if (path.length == 3 && path[1].equals("radio")) page = stationPage(path[2]);
		byte[] body = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	String mainPage() {
		StringBuilder b = new StringBuilder("<html><body><div id=\"submenu\">\n<div class=\"row\"><div class=\"items\">\n");
		for (String[] l : locations) link(b, l[2], "/location/" + l[1]);
		link(b, "Suggest a station", "/suggest");
		b.append("</div></div>\n<div class=\"row\"><div class=\"items\">\n");
		for (String[] c : categories) link(b, c[2], "/category/" + c[1]);
		return b.append("</div></div>\n</div></body></html>\n").toString();
	}

	String listPage(List<String[]> lists, String slug) {
		if (lists.stream().noneMatch(l -> l[1].equals(slug))) return null;
		StringBuilder b = new StringBuilder("<html><body><ul id=\"leftRadioList\">\n");
		for (String[] s : stations)
			if (List.of(s[4].split(",")).contains(slug))
				b.append("<li>").append(esc(s[2])).append(" <a class=\"listen\" href=\"/radio/").append(s[1]).append("\">Listen</a></li>\n");
		return b.append("</ul></body></html>\n").toString();
	}

	String stationPage(String id) {
		for (String[] s : stations)
			if (s[1].equals(id))
				return "<html><head><script>\nvar player = {\n streamsrc: '" + s[3] + "',\n};\n radioStationName ='" + s[2]
						+ "';\n</script></head><body><h1>" + esc(s[2]) + "</h1></body></html>\n";
		return null;
	}

	private static void link(StringBuilder b, String title, String href) {
		b.append("<a title=\"").append(esc(title)).append("\" href=\"").append(href).append("\">").append(esc(title)).append("</a>\n");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		InputStream data = args.length > 1 ? Files.newInputStream(Paths.get(args[1]))
				: RadioSite.class.getResourceAsStream("/radiosite/site.txt");
		int bound = new RadioSite(data).start(port);
		System.out.println("Radio site stand-in on http://127.0.0.1:" + bound);
	}
}
