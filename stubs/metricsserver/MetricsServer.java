package metricsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the metrics server, which can't be had here. It listens on loopback, takes each
 * POSTed JSON payload, records it with its key headers and answers success in JSON; a body that is
 * not JSON gets a 400 with a JSON error.
 * Run alone: java metricsserver.MetricsServer PORT
 */
public final class MetricsServer
{
	/** One request that the server took. */
	public static final class Taken
	{
		public final String appKey, appSecret;

		public final JSONObject body;

		Taken(String appKey, String appSecret, JSONObject body)
		{
			this.appKey = appKey;
			this.appSecret = appSecret;
			this.body = body;
		}
	}

	public final List<Taken> taken = new CopyOnWriteArrayList<Taken>();

	private final HttpServer server;

	public MetricsServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String appKey = exchange.getRequestHeaders().getFirst("X-Kony-App-Key");
		System.out.println("metrics server: app key " + appKey + ", body " + text);
		int status = 200;
		String answer = "{\"opstatus\":0}";
		try {
			taken.add(new Taken(appKey, exchange.getRequestHeaders().getFirst("X-Kony-App-Secret"),
			        new JSONObject(text)));
		} catch (JSONException e) {
			status = 400;
			answer = "{\"error\":" + JSONObject.quote("body is not JSON: " + e.getMessage()) + "}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println("metrics server at " + new MetricsServer(Integer.parseInt(args[0])).url());
	}
}
