// Stand-in for the app's web server, which can't be had. It answers the POSTed request JSON
// (act=indexlist, act=sharelist) from a data file, one share a line: share_id category_id hot tag1,tag2,
// and serves each share's picture, a plain PNG in a colour taken from its id, at /pic/<share_id>.
// Run: java stubs/ShareServer.java [port] [data file]; defaults: server_url's port in config.properties, stubs/shares.txt.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShareServer {

	static final int PAGE_SIZE = 3;

	static final List<String[]> shares = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		Properties config = new Properties();
		config.load(new FileInputStream("src/main/assets/config.properties"));
		int port = args.length > 0 ? Integer.parseInt(args[0]) : new URL(config.getProperty("server_url")).getPort();
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/shares.txt"))) {
			if (!line.trim().isEmpty()) {
				shares.add((line.trim() + " ").split(" +", 4));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				if (path.startsWith("/pic/")) {
					BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
					Color color = Color.getHSBColor(Integer.parseInt(path.substring(5)) * 0.13f, 0.8f, 0.9f);
					for (int i = 0; i < 64; i++) {
						image.setRGB(i % 8, i / 8, color.getRGB());
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(image, "png", out);
					body = out.toByteArray();
					exchange.getResponseHeaders().set("Content-Type", "image/png");
				} else {
					String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					String pic = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pic/";
					body = answer(request, pic).getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	static String answer(String request, String pic) {
		boolean index = "indexlist".equals(field(request, "act"));
		String key = field(request, index ? "id" : "tag");
		List<String[]> found = new ArrayList<String[]>();
		List<String> tags = new ArrayList<String>();
		for (String[] share : shares) {
			List<String> its = Arrays.asList(share[3].trim().split(","));
			if (index ? share[1].equals(key) : its.contains(key)) {
				found.add(share);
				for (String tag : its) {
					if (!tag.isEmpty() && !tags.contains(tag)) {
						tags.add(tag);
					}
				}
			}
		}
		// is_new=1 orders by share_id, otherwise (is_hot=1) by hot; highest first
		final int column = "1".equals(field(request, "is_new")) ? 0 : 2;
		Collections.sort(found, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Integer.parseInt(b[column]) - Integer.parseInt(a[column]);
			}
		});
		int page = Integer.parseInt(field(request, "page"));
		StringBuilder out = new StringBuilder("{\"page\":{\"page_total\":" + (found.size() + PAGE_SIZE - 1) / PAGE_SIZE + "},\"item\":[");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			String id = found.get(i)[0];
			out.append(i % PAGE_SIZE == 0 ? "" : ",").append("{\"share_id\":" + id + ",\"pic\":\"" + pic + id + "\"}");
		}
		out.append("],\"tags\":[");
		for (int i = 0; i < tags.size(); i++) {
			out.append(i == 0 ? "" : ",").append("{\"name\":\"" + tags.get(i) + "\"}");
		}
		return out.append("]}").toString();
	}

	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}
}
