// Stands in for the app's backend server: HTTP on 127.0.0.1 (JSON ops, image upload, image and update downloads).
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every path under /Home/Open is one JSON endpoint dispatching on "op"; /Home/OpenWrite/baseConvImage takes
 * the multipart image upload; a GET serves an uploaded file, a seeded image path (a generated solid PNG) or
 * the update package. The app reaches it through http.proxyHost/http.proxyPort, so its URLs stay unchanged.
 */
public class BackendServer {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private final HttpServer server;
	private final Ops ops;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<String> images = new HashSet<>();
	/** Bodies sent as they are in place of an op's reply (a test's broken answers), by op. */
	public final Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();
	/** Ops answered with a server error (500). */
	public final Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
	private int uploads;

	private BackendServer(int port, JsonObject data) throws IOException {
		ops = new Ops(data);
		collectImages(data);
		images.add("/Public/pic/common/ic_launcher.png");
		JsonObject latest = data.getAsJsonObject("latest_version");
		byte[] apk = new byte[4096];
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
		files.put(URI.create(latest.get("download_url").getAsString()).getPath(), apk);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on the port (0 = a free one), seeded from stubs/server/data.json or the file named by -Dbackend.data. */
	public static BackendServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			String json = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/server/data.json"))), StandardCharsets.UTF_8);
			return new BackendServer(port, JsonParser.parseString(json).getAsJsonObject());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last check code "sent" by text message to this number, or null. */
	public String checkCode(String mobile) {
		synchronized (ops) {
			return ops.codes.get(mobile);
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[backend] listening on 127.0.0.1:" + s.port() + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex);
			if (ex.getRequestMethod().equals("GET")) {
				byte[] file = file(path);
				if (file == null) send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, file[0] == (byte) 0x89 ? "image/png" : file[0] == (byte) 0xff ? "image/jpeg" : "application/octet-stream", file);
			} else if (path.startsWith("/Home/OpenWrite/baseConvImage")) {
				json(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
			} else if (path.startsWith("/Home/Open")) {
				JsonObject q = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				String raw = replies.get(q.get("op").getAsString());
				if (failing.contains(q.get("op").getAsString())) send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
				else if (raw != null) send(ex, 200, "text/html", raw.getBytes(StandardCharsets.UTF_8));
				else json(ex, ops.handle(q));
			} else {
				send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JsonObject upload(String type, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		JsonObject r = new JsonObject(), base = new JsonObject();
		if (b.find()) {
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
				if (!name.find() || !part.substring(0, head).contains("filename=")) continue;
				byte[] bytes = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
				String path = "/Public/upload/" + (++uploads) + (bytes.length > 0 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
				files.put(path, bytes);
				if (name.group(1).equals("bitmap_cropped")) r.addProperty("bitmap_cropped", path);
				else base.addProperty(name.group(1), path);
			}
		}
		if (!base.has("bitmap_base1")) {
			r = new JsonObject();
			r.addProperty("result", false);
			r.addProperty("errMsg", "no image");
			return r;
		}
		r.addProperty("result", true);
		r.add("bitmap_base", base);
		return r;
	}

	private synchronized byte[] file(String path) throws IOException {
		if (!files.containsKey(path) && images.contains(path)) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
			for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put(path, out.toByteArray());
		}
		return files.get(path);
	}

	private void collectImages(JsonElement e) {
		if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) collectImages(m.getValue());
		else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collectImages(x);
		else if (e.isJsonPrimitive() && e.getAsString().startsWith("/Public/"))
			for (String p : e.getAsString().split("&")) images.add(p);
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, JsonObject r) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(r).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
