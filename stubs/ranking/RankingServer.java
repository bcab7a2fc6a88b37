// Stand-in for the game's ranking server, a game's server that can't be had here: it keeps every
// record the game posts, as it came, and answers with how many it holds and its own address.
// Start: java stubs/ranking/RankingServer.java PORT
package ranking;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class RankingServer {

    /** the posted form bodies */
    public final List<String> records = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** serves on this machine's port, 0 for a free one */
    public RankingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String address = "http://localhost:" + port() + "/";
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                records.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            byte[] page = ("<html><body><javart_ranking>" + records.size() + "</javart_ranking><javart_hall_of_fame>"
                    + address + "</javart_hall_of_fame></body></html>").getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new RankingServer(Integer.parseInt(args[0]));
        System.out.println("ranking server on http://localhost:" + args[0] + "/");
    }
}
