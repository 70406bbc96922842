// A small working replacement of the shop's server, for running and testing the app here.
// It listens on loopback only; the app reaches it through the JVM's http.proxyHost/http.proxyPort,
// so its URLs (http://{m.mall,mall,m.shop,api.shop}.example/mobile/index.php?app=..&act=..) stay
// as written. Images it hands out are served as small placeholder PNGs.
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the app's mobile/index.php calls from one in-memory Shop: query and, for POST, form-body
 * parameters go into one map (a later name replaces an earlier one), and app and act pick the
 * handler, which runs while holding the shop's lock so the test hooks never interleave with a
 * call. Any other path ending in png, jpg, jpeg or gif gets a 16x16 single-colour PNG derived from
 * the path's hash and cached per path, so a .jpg is also sent as image/png; other paths get 404. A
 * RuntimeException becomes a 500 with a JSON failure body, and every response closes its
 * connection.
 */
public class ShopServer {

	private static ShopServer shared;

	private final HttpServer http;
	private final Shop shop;
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

	/** The one server of this JVM, started on a free port; the JVM's HTTP proxy is set to it. */
	public static synchronized ShopServer shared() {
		if (shared == null) {
			shared = start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		}
		return shared;
	}

	/** A server of its own state on the given port (0: a free one); it does not touch the proxy setting. */
	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ShopServer(int port) throws IOException {
		shop = new Shop(new Catalogue(Paths.get("stubs/server/shop/catalogue.json")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		// started from a daemon thread, the server's dispatcher thread is a daemon too: it never holds the JVM
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Test hook: the billing service has taken the payment of this order; its next pay call succeeds. */
	public void markPaid(String orderId) {
		shop.markPaid(orderId);
	}

	/** Test hook: the shop has shipped ("30") or the buyer has received ("40") this order; no app call gets it there. */
	public void setOrderStatus(String orderId, String status) {
		shop.setOrderStatus(orderId, status);
	}

	/** Test hook: the version_id that mobile/version answers ("1.0" at start). */
	public void setVersion(String version) {
		synchronized (shop) {
			shop.version = version;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "" : uri.getRawPath();
			if (path.endsWith("/mobile/index.php")) {
				Map<String, String> q = new LinkedHashMap<>();
				parse(uri.getRawQuery(), q);
				if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
					parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), q);
				}
				String body;
				synchronized (shop) {
					// a spec listed under both of its values is written out twice, not as a "$ref"
					body = JSON.toJSONString(shop.handle(q.getOrDefault("app", ""), q.getOrDefault("act", ""), q),
							SerializerFeature.DisableCircularReferenceDetect);
				}
				send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else {
				// an image, with or without the resize suffix "@<w>w_<h>h_4e.<ext>"
				String image = decode(path).replaceFirst("@\\d+w_\\d+h_4e\\.\\w+$", "");
				if (image.toLowerCase().matches(".*\\.(png|jpe?g|gif)")) {
					send(ex, 200, "image/png", pngs.computeIfAbsent(image, ShopServer::png));
				} else {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					Shop.fail("0", "服务器错误").toJSONString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Adds name=value pairs (url-encoded, UTF-8) to q; a later one replaces an earlier one, as in PHP. */
	private static void parse(String raw, Map<String, String> q) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** Url-decodes to UTF-8; characters below 256 that are not escaped count as the bytes they arrived as. */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 256) {
				b.write(c == '+' ? ' ' : c);
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// one request a connection: a kept-alive connection taken up again by the client can wait unread
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 16x16 PNG of one colour, picked from the image's path. */
	private static byte[] png(String path) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			img.setRGB(i % 16, i / 16, path.hashCode() & 0xFFFFFF);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
