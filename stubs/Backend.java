// Stand-in for the downstream services behind the gateway, which can't be had here.
// Start: java stubs/Backend.java [port] (default 8081). Answers every request 200 with
// its method, path with query and the "sistema" header received.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class Backend {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ " sistema=" + exchange.getRequestHeaders().getFirst("sistema")).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

}
