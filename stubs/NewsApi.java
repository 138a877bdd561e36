// Stand-in for the outside news API: serves GET /v2/top-headlines?sources=ID&apiKey=KEY from a
// text file of headlines, one a line: source id, source name and title, split by tabs.
// Start: java stubs/NewsApi.java PORT FILE (port 0 takes a free one); prints its address.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsApi {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/top-headlines", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0],
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            int code = 200;
            String body = "{\"status\":\"error\",\"message\":\"Your API key is missing.\"}";
            // Any non-empty apiKey query value passes here, while the real News API rejects
            // unknown keys and also accepts the key in an X-Api-Key header.
            if (query.getOrDefault("apiKey", "").isEmpty()) {
                code = 401;
            } else {
                // Articles carry only a source name and title, and the reply has no totalResults,
                // unlike the real API, whose articles also carry fields such as url and
                // publishedAt.
                body = "{\"status\":\"ok\",\"articles\":[";
                for (String line : lines) {
                    String[] fields = line.split("\t", 3);
                    if (fields.length == 3 && fields[0].equals(query.get("sources"))) {
                        body += (body.endsWith("[") ? "" : ",") + "{\"source\":{\"name\":"
                                + quote(fields[1]) + "},\"title\":" + quote(fields[2]) + "}";
                    }
                }
                body += "]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
