package banner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the banner server, an ad service that can't be had here: the JDK's HTTP server on
 * this machine answers /index.php with 200 and a small page whose buttons call the app's JsObject.
 */
public class BannerServer {
	private static final String PAGE = "<html><body>"
			+ "<button onclick=\"JsObject.ActivityClose()\">Close</button>"
			+ "<button onclick=\"JsObject.SettingOpen()\">Settings</button>"
			+ "<button onclick=\"JsObject.BillingOpen('subscriptions001')\">Full version</button>"
			+ "</body></html>";
	private final HttpServer server;

	/** port 0 takes a free one */
	public BannerServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/index.php", exchange -> {
			byte[] page = PAGE.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
	}

	/** the address the app's banner.url setting takes */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
	}

	public void stop() {
		server.stop(0);
	}
}
