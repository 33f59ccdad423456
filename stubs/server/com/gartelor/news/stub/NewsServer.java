// Replaces the app's backend for tries and tests: an HTTP server on 127.0.0.1:80 that builds every
// answer from the data set in stubs/data (system property news.data) and the request.
package com.gartelor.news.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class NewsServer {
	private static final String IMG = "http://news.example/img/", FILES = "http://news.example/files/",
			LIST = "http://news.example/api/informationlist.php";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,18})-(\\d{0,18})"),
			ZIP_PIC = Pattern.compile("\"image/([\\w-]+)\\.jpg\"");
	private static final Map<String, Integer> PIC_FIELD = Map.of("art", 7, "feat", 2, "ad", 2, "mag", 4, "pdf", 4, "rec", 4);
	private static HttpServer server;
	private static Path dir;
	private static Map<String, List<Rec>> data;
	private static Set<String> pics;

	private static class Rec {
		final String[] f;
		final List<String[]> body = new ArrayList<>();

		Rec(String[] f) {
			this.f = f;
		}
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			dir = Path.of(System.getProperty("news.data", "stubs/data"));
			load();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			s.createContext("/", NewsServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "news-server");
				t.setDaemon(true);
				return t;
			}));
			Thread t = new Thread(s::start); // the dispatcher thread inherits daemon from its creator
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			((ExecutorService) server.getExecutor()).shutdown();
			server = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("News server on 127.0.0.1:80, data " + dir.toAbsolutePath());
		Thread.currentThread().join();
	}

	private static void load() throws IOException {
		data = new HashMap<>();
		pics = new HashSet<>();
		Rec last = null;
		for (String line : Files.readAllLines(dir.resolve("news.txt"))) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("text") || f[0].equals("image")) {
				last.body.add(f);
			} else {
				data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(last = new Rec(f));
			}
			Integer i = f[0].equals("image") ? Integer.valueOf(1) : PIC_FIELD.get(f[0]);
			if (i != null && !f[i].isEmpty()) {
				pics.add(f[i]);
			}
		}
	}

	private static List<Rec> all(String kind) {
		return data.getOrDefault(kind, List.of());
	}

	private static Rec find(String kind, String id) {
		return all(kind).stream().filter(r -> r.f[1].equals(id)).findFirst().orElse(null);
	}

	private static List<Rec> arts(String catid) {
		return all("art").stream().filter(r -> r.f[2].equals(catid)).collect(Collectors.toList());
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int slash = path.lastIndexOf('/');
			String folder = path.substring(0, slash + 1), name = path.substring(slash + 1);
			String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			if (folder.equals("/app/api/") || folder.equals("/api/") || folder.equals("/zgnyb/api/")) {
				String xml = api(name, query(ex.getRequestURI().getRawQuery()));
				send(ex, "text/xml; charset=utf-8", xml == null ? null
						: ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml + "\n").getBytes(StandardCharsets.UTF_8), false);
			} else if (folder.equals("/img/") && name.endsWith(".jpg") && pics.contains(base)) {
				send(ex, "image/jpeg", jpeg(base), false);
			} else if (folder.equals("/files/") && name.endsWith(".zip") && all("mag").stream().anyMatch(r -> r.f[3].equals(base))) {
				send(ex, "application/zip", zip(base), true);
			} else if (folder.equals("/files/") && name.endsWith(".pdf") && all("pdf").stream().anyMatch(r -> r.f[3].equals(base))) {
				send(ex, "application/pdf", pdf(base), true);
			} else {
				send(ex, null, null, false);
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		for (String p : q == null ? new String[0] : q.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				m.put(p.substring(0, i), p.substring(i + 1));
			}
		}
		return m;
	}

	/** Full body, or the asked byte range when ranges is set; HEAD gets the same headers and no body. */
	private static void send(HttpExchange ex, String type, byte[] b, boolean ranges) throws IOException {
		Headers h = ex.getResponseHeaders();
		if (b == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		h.set("Content-Type", type);
		int code = 200;
		long from = 0, to = b.length - 1;
		if (ranges) {
			h.set("Accept-Ranges", "bytes");
			Matcher r = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
			if (r.matches()) {
				from = Long.parseLong(r.group(1));
				to = r.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(r.group(2)));
				if (from > to) {
					h.set("Content-Range", "bytes */" + b.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
				code = 206;
			}
		}
		int len = (int) (to - from + 1);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			h.set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, len);
			ex.getResponseBody().write(b, (int) from, len);
		}
	}

	private static String api(String name, Map<String, String> q) {
		StringBuilder b = new StringBuilder();
		switch (name) {
		case "index.php":
			b.append("<index><newscategorylist>");
			for (Rec c : all("cat")) {
				b.append("<newscategory>").append(el("id", c.f[1])).append(el("title", c.f[2])).append("</newscategory>");
			}
			b.append("</newscategorylist><adlist>");
			for (Rec a : all("ad")) {
				b.append("<adimage link=\"").append(esc(a.f[1])).append('"').append(picAttrs(a.f[2])).append("/>");
			}
			b.append("</adlist><contentlist>");
			for (Rec f : all("feat")) {
				Rec a = find("art", f.f[1]);
				b.append("<content>").append(el("id", a.f[1])).append(el("title", a.f[3])).append(el("description", a.f[6]))
						.append(pic("image", f.f[2])).append("</content>");
			}
			return b.append("</contentlist></index>").toString();
		case "informationlist.php":
			Rec cat = find("cat", q.get("catid"));
			String page = q.getOrDefault("page_id", "1");
			if (cat == null || !page.matches("0*[1-9]\\d{0,5}")) {
				return null;
			}
			int p = Integer.parseInt(page), size = Integer.parseInt(all("page").get(0).f[1]);
			List<Rec> arts = arts(cat.f[1]);
			b.append("<channel>").append(el("channelID", cat.f[1])).append(el("name", cat.f[2]))
					.append("<more url=\"").append(esc(LIST + "?page_id=" + (p + 1) + "&catid=" + cat.f[1])).append("\">")
					.append(p * size < arts.size()).append("</more><contentlist>");
			for (Rec a : arts.subList(Math.min((p - 1) * size, arts.size()), Math.min(p * size, arts.size()))) {
				b.append("<content>").append(el("id", a.f[1])).append(el("title", a.f[3])).append(el("description", a.f[6]))
						.append(a.f[7].isEmpty() ? "" : pic("image", a.f[7])).append("</content>");
			}
			return b.append("</contentlist></channel>").toString();
		case "information.php":
			Rec a = find("art", q.get("id"));
			if (a == null) {
				return null;
			}
			List<Rec> near = arts(a.f[2]);
			int i = near.indexOf(a);
			b.append("<content>").append(el("id", a.f[1])).append(el("catid", a.f[2])).append(el("catname", find("cat", a.f[2]).f[2]))
					.append(el("title", a.f[3])).append(el("author", a.f[4])).append(el("datetime", a.f[5])).append(el("description", a.f[6]));
			if (i > 0) {
				b.append("<prev id=\"").append(near.get(i - 1).f[1]).append("\"/>");
			}
			if (i < near.size() - 1) {
				b.append("<next id=\"").append(near.get(i + 1).f[1]).append("\"/>");
			}
			return body(b, a).append("</content>").toString();
		case "magazine.php":
			b.append("<magazinelist>");
			int order = 0;
			for (Rec m : all("mag")) {
				b.append("<magazine>").append(el("id", m.f[1])).append(el("title", m.f[2])).append(el("price", "0"))
						.append(el("order", String.valueOf(++order))).append(pic("coverimage", m.f[4]))
						.append(el("downloadurl", FILES + m.f[3] + ".zip")).append("<description><infos type=\"text\">")
						.append(el("text", m.f[5])).append("</infos></description></magazine>");
			}
			return b.append("</magazinelist>").toString();
		case "datalist.php":
			b.append("<datalist>");
			for (Rec d : all("pdf")) {
				b.append("<data>").append(el("id", d.f[1])).append(el("title", d.f[2])).append(pic("coverimage", d.f[4]))
						.append(el("downloadurl", FILES + d.f[3] + ".pdf")).append(el("description", d.f[5])).append("</data>");
			}
			return b.append("</datalist>").toString();
		case "more.php":
			b.append("<more><recommendlist>");
			for (Rec r : all("rec")) {
				b.append("<recommend>").append(el("id", r.f[1])).append(el("title", r.f[2])).append(pic("image", r.f[4]))
						.append("<link url=\"").append(esc(r.f[3])).append("\"/></recommend>");
			}
			b.append("</recommendlist><finelist>");
			for (Rec f : all("fine")) {
				b.append("<fine>").append(el("id", f.f[1])).append(el("title", f.f[2])).append(el("datetime", f.f[3]));
				body(b.append("<finecontent>"), f).append("</finecontent></fine>");
			}
			return b.append("</finelist></more>").toString();
		case "moreinfomation.php":
			Rec f = find("fine", q.get("id"));
			if (f == null) {
				return null;
			}
			b.append("<content>").append(el("id", f.f[1])).append(el("title", f.f[2])).append(el("datetime", f.f[3]));
			return body(b, f).append("</content>").toString();
		case "post.php":
			Rec push = all("push").get(0);
			return b.append("<push>").append(el("id", push.f[1])).append(el("text", push.f[2])).append("</push>").toString();
		default:
			return null;
		}
	}

	private static StringBuilder body(StringBuilder b, Rec r) {
		for (String[] blk : r.body) {
			b.append("<infos type=\"").append(blk[0]).append("\">")
					.append(blk[0].equals("text") ? el("text", blk[1]) : pic("image", blk[1])).append("</infos>");
		}
		return b;
	}

	private static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Ads and covers are upright (30x40), other pictures lie (40x30). */
	private static int[] size(String name) {
		return name.startsWith("ad") || name.startsWith("cover") ? new int[] { 30, 40 } : new int[] { 40, 30 };
	}

	private static String picAttrs(String name) {
		int[] s = size(name);
		return " url=\"" + IMG + name + ".jpg\" width=\"" + s[0] + "\" height=\"" + s[1] + "\"";
	}

	private static String pic(String tag, String name) {
		return "<" + tag + picAttrs(name) + "/>";
	}

	/** A plain picture in a colour taken from its name. */
	private static byte[] jpeg(String name) throws IOException {
		int[] s = size(name);
		BufferedImage im = new BufferedImage(s[0], s[1], BufferedImage.TYPE_INT_RGB);
		int rgb = (name.hashCode() * 0x9E3779B1) >>> 8;
		for (int x = 0; x < s[0]; x++) {
			for (int y = 0; y < s[1]; y++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "jpg", out);
		return out.toByteArray();
	}

	/** list.xml first, then the other XMLs by name, then image/<name>.jpg for each picture they name; fixed times, so the bytes never change. */
	private static byte[] zip(String folder) throws IOException {
		List<Path> xmls;
		try (Stream<Path> s = Files.list(dir.resolve("magazines").resolve(folder))) {
			xmls = s.filter(x -> x.toString().endsWith(".xml")).sorted((x, y) -> key(x).compareTo(key(y))).collect(Collectors.toList());
		}
		Set<String> names = new TreeSet<>();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (Path x : xmls) {
				byte[] b = Files.readAllBytes(x);
				put(z, x.getFileName().toString(), b);
				Matcher m = ZIP_PIC.matcher(new String(b, StandardCharsets.UTF_8));
				while (m.find()) {
					names.add(m.group(1));
				}
			}
			for (String n : names) {
				put(z, "image/" + n + ".jpg", jpeg(n));
			}
		}
		return out.toByteArray();
	}

	private static String key(Path x) {
		String n = x.getFileName().toString();
		return n.equals("list.xml") ? "" : n;
	}

	private static void put(ZipOutputStream z, String name, byte[] b) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setTime(1325376000000L);
		z.putNextEntry(e);
		z.write(b);
		z.closeEntry();
	}

	/** A one-page PDF that shows its own name. */
	private static byte[] pdf(String name) {
		String text = "BT /F1 14 Tf 20 40 Td (" + name + ") Tj ET";
		String[] obj = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream" };
		StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < obj.length; i++) {
			xref.append(String.format("%010d 00000 n \n", b.length()));
			b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
		}
		int start = b.length();
		b.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
