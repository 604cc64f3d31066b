/*
 * Stand-in for the ip-api geolocation service (http://ip-api.com/json), which the app's country
 * lookup reaches (banner/Constants.URL, set by the system property "ipapi.url"). This plain
 * stand-in answers GET /json with the caller's country from its own small table, keyed by the
 * caller's address; it knows nothing of real addresses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class IpApiServer {

    /**
     * Caller address -> {country code, country name}. Loopback addresses other than 127.0.0.1 are
     * reached by binding the client socket to them.
     */
    private static final Map<String, String[]> COUNTRIES = Map.of(
            "127.0.0.1", new String[]{"US", "United States"},
            "127.0.0.2", new String[]{"DE", "Germany"},
            "127.0.0.3", new String[]{"UA", "Ukraine"});

    private IpApiServer() {
    }

    /**
     * Listens on 127.0.0.1 at the given port (0 picks a free one; see getAddress()). Stop it with
     * stop(0).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json", IpApiServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        int status;
        String body;
        if (!"/json".equals(exchange.getRequestURI().getPath())) {
            status = 404;
            body = "";
        } else if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "";
        } else {
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            String[] country = COUNTRIES.get(caller);
            status = 200;
            if (country != null) {
                body = "{\"status\":\"success\",\"countryCode\":\"" + country[0]
                        + "\",\"country\":\"" + country[1] + "\"}";
            } else {
                // An address missing from the table gets status fail here, while ip-api locates
                // any public address and fails only for private or reserved ones.
                body = "{\"status\":\"fail\",\"message\":\"unknown address\",\"query\":\"" + caller + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Usage: IpApiServer [port] (default 8080); the app then needs -Dipapi.url=http://127.0.0.1:port/
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("ip-api stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/json");
    }
}
