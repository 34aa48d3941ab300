/*
 * Stand-in for the tags server that the app asks, which cannot be had here. It listens on
 * 127.0.0.1 and answers GET /app/<word> with a JSON array of the tags in stubs/tags.txt that
 * contain the word, in file order; [] when none does.
 * Run from the project's folder: java stubs/TagsServer.java <port>
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class TagsServer {

    public static void main(String[] args) throws Exception {
        List<String> tags = Files.readAllLines(Path.of("stubs", "tags.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/app/", exchange -> {
            String word = exchange.getRequestURI().getPath().substring("/app/".length());
            byte[] body = tags.stream()
                    .filter(tag -> tag.contains(word))
                    .map(tag -> "\"" + tag + "\"")
                    .collect(Collectors.joining(",", "[", "]"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
