// Stand-in for the image service that the atlas URLs point at: answers the viewer's JSON and pictures from a folder on this machine.
package imageservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Serves a folder: each sub-folder is an atlas (a group), each loose picture a single.
 * GET /i?model=ALBUMADAPTER1[&gid=G]     one album (G, or the loose pictures)
 * GET /i?model=GROUPADAPTER1&i=&count=   a page of groups
 * GET /i?model=RESULTLISTADAPTER&start=&count=   a page of groups and singles, by name
 * GET /i?a=jsondetailbygid&id=G (or model=RESULTMODELADAPTER&id=G)   one group
 * GET /i?a=related&page=P               seven groups from P * 7 on, round the list
 * GET /img/PATH                         a picture
 * Run: java stubs/imageservice/ImageService.java PORT FOLDER
 */
public class ImageService {
	private static final int RELATED_PAGE = 7;
	private final File root;
	private String base;

	private ImageService(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts serving root on 127.0.0.1:port (0: any free port). */
	public static HttpServer start(int port, File root) throws IOException {
		final ImageService service = new ImageService(root);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		service.base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			try {
				service.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/img/")) {
			File file = new File(root, path.substring(5));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				type = "image/" + ext(file.getName());
			}
		} else if (path.equals("/i")) {
			String json = answer(q);
			body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(Map<String, String> q) {
		String a = q.getOrDefault("a", "");
		String model = a.equals("jsondetailbygid") ? "RESULTMODELADAPTER"
				: q.getOrDefault("model", "").toUpperCase();
		if (a.equals("related")) {
			return related(num(q, "page", 0));
		}
		switch (model) {
		case "ALBUMADAPTER1":
			return album(q.containsKey("gid") ? new File(root, q.get("gid")) : root);
		case "RESULTMODELADAPTER":
			File dir = new File(root, q.getOrDefault("id", ""));
			return q.containsKey("id") && dir.isDirectory() ? album(dir) : null;
		case "GROUPADAPTER1":
			return groups(num(q, "i", 0), num(q, "count", 30));
		case "RESULTLISTADAPTER":
			return mix(num(q, "start", 0), num(q, "count", 30));
		default:
			return null;
		}
	}

	/** One album, read as AlbumAdapter1 and as ResultModelAdapter (each takes its own fields). */
	private String album(File dir) {
		List<File> pics = pictures(dir);
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < pics.size(); i++) {
			File f = pics.get(i);
			int[] wh = size(f);
			sep(list).append(obj("group_id", dir.getName(), "imgkey", f.getName(), "pic_url", url(f),
					"pic_pageurl", url(f), "pic_size", String.valueOf(f.length()),
					"pic_height", String.valueOf(wh[1]), "pic_width", String.valueOf(wh[0]),
					"pic_title", title(f), "pic_desc", desc(f, wh), "downurl", url(f),
					"qhimg_url", url(f), "qhimg_thumb_url", url(f), "index", String.valueOf(i),
					"dspcnt", pics.size()));
		}
		return obj("group_title", dir.equals(root) ? "" : dir.getName(), "website_dspname", "local",
				"group_pageurl", "", "living", false, "summary", false, "count", pics.size(),
				"list", raw("[" + list + "]"));
	}

	private String groups(int from, int count) {
		List<File> groups = groupDirs();
		StringBuilder data = new StringBuilder();
		for (int g = Math.max(0, from); g < Math.min(groups.size(), from + count); g++) {
			File dir = groups.get(g);
			List<File> pics = pictures(dir);
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < pics.size(); i++) {
				File f = pics.get(i);
				int[] wh = size(f);
				sep(items).append(obj("id", f.getName(), "group_id", dir.getName(), "imgkey", f.getName(),
						"pic_url", url(f), "pic_pageurl", url(f), "pic_height", String.valueOf(wh[1]),
						"pic_width", String.valueOf(wh[0]), "pic_desc", desc(f, wh),
						"index", String.valueOf(i), "qhimg_url", url(f), "downurl", url(f),
						"group_title", dir.getName() + " " + title(f), "dspcnt", pics.size()));
			}
			sep(data).append(obj("groupinfo", raw(obj("group_title", dir.getName(), "index", g)),
					"groupdata", raw("[" + items + "]")));
		}
		return obj("msg", "", "end", from + count >= groups.size(), "error", 0,
				"data", raw("[" + data + "]"));
	}

	private String mix(int start, int count) {
		List<File> entries = new ArrayList<>(groupDirs());
		entries.addAll(pictures(root));
		entries.sort((x, y) -> x.getName().compareTo(y.getName()));
		StringBuilder data = new StringBuilder();
		for (int i = Math.max(0, start); i < Math.min(entries.size(), start + count); i++) {
			File entry = entries.get(i);
			boolean group = entry.isDirectory();
			File cover = group ? pictures(entry).get(0) : entry;
			int[] wh = size(cover);
			sep(data).append(obj("id", entry.getName(), "img_url", url(cover), "purl", url(cover),
					"img_width", String.valueOf(wh[0]), "img_height", String.valueOf(wh[1]),
					"title", group ? entry.getName() : title(entry), "downurl", url(cover),
					"qhimg_url", url(cover), "index", i, "type", group ? 1 : 0,
					"grp_count", group ? pictures(entry).size() : 1));
		}
		return obj("msg", "", "end", start + count >= entries.size(), "error", 0,
				"data", raw("[" + data + "]"));
	}

	private String related(int page) {
		List<File> groups = groupDirs();
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < Math.min(RELATED_PAGE, groups.size()); i++) {
			File dir = groups.get((page * RELATED_PAGE + i) % groups.size());
			sep(list).append(obj("group_title", dir.getName(), "qhimg_url", url(pictures(dir).get(0)),
					"url", base + "/i?a=jsondetailbygid&id=" + enc(dir.getName()) + "&R=1"));
		}
		return obj("related", raw("[" + list + "]"));
	}

	private List<File> groupDirs() {
		List<File> groups = new ArrayList<>();
		for (File dir : sorted(root)) {
			if (dir.isDirectory() && !pictures(dir).isEmpty()) {
				groups.add(dir);
			}
		}
		return groups;
	}

	private static List<File> pictures(File dir) {
		List<File> pics = new ArrayList<>();
		for (File f : sorted(dir)) {
			if (f.isFile() && Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext(f.getName()))) {
				pics.add(f);
			}
		}
		return pics;
	}

	private static List<File> sorted(File dir) {
		File[] files = dir.listFiles();
		List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
		list.sort((x, y) -> x.getName().compareTo(y.getName()));
		return list;
	}

	/** Width and height read from the picture's header; 0 when unreadable. */
	private static int[] size(File f) {
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			return new int[] { reader.getWidth(0), reader.getHeight(0) };
		} catch (Exception e) {
			return new int[] { 0, 0 };
		}
	}

	private static String ext(String name) {
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	private static String title(File f) {
		return f.getName().substring(0, f.getName().lastIndexOf('.'));
	}

	private static String desc(File f, int[] wh) {
		return title(f) + ", " + wh[0] + " x " + wh[1] + ", " + f.length() + " bytes";
	}

	private String url(File f) {
		String rel = root.toPath().relativize(f.toPath()).toString();
		StringBuilder url = new StringBuilder(base).append("/img");
		for (String part : rel.split("[/\\\\]")) {
			url.append('/').append(enc(part));
		}
		return url.toString();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static int num(Map<String, String> q, String key, int dflt) {
		try {
			return Integer.parseInt(q.get(key));
		} catch (Exception e) {
			return dflt;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static StringBuilder sep(StringBuilder sb) {
		return sb.length() > 0 ? sb.append(',') : sb;
	}

	/** JSON text that goes into an object as it is. */
	private static Object raw(String json) {
		return new StringBuilder(json);
	}

	/** A JSON object of the given keys and values. */
	private static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			sb.append(i > 0 ? "," : "").append(quote(kv[i].toString())).append(':');
			sb.append(v instanceof String ? quote((String) v) : v.toString());
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
