/*
 * A plain stand-in for the Dorlebex ad server, which is not rebuilt here. It answers GET /init with
 * stubs/properties.json ({server} replaced by its own address) when publisher_id and token are
 * given, and serves the other files of stubs/ by name. Run from the project's root:
 * java stubs/DorlebexServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class DorlebexServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String base = "http://localhost:" + port;
        Path dir = Path.of("stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = "&" + exchange.getRequestURI().getRawQuery();
            byte[] body;
            int status = 200;
            if (path.equals("/init")) {
                boolean given = query.matches(".*&publisher_id=[^&]+.*") && query.matches(".*&token=[^&]+.*");
                body = ("{\"success\": " + given + (given ? ", \"data\": "
                        + Files.readString(dir.resolve("properties.json")).replace("{server}", base) : "") + "}").getBytes();
            } else if (Files.isRegularFile(dir.resolve(path.substring(1)))) {
                body = Files.readAllBytes(dir.resolve(path.substring(1)));
            } else {
                status = 404;
                body = new byte[0];
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Dorlebex server stand-in on " + base);
    }
}
