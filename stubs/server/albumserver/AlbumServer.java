/*
 * Stand-in for the album server, which can't be had here: a small working replacement on the
 * JDK's HTTP server, answering from the albums in a data file (stubs/albums.tsv by default: one
 * album a line, tab-separated id, package name, name, size text, detail, cover colour and the
 * wallpapers' colours). Image sources point back at this server, which draws each asked width as
 * a solid-colour PNG (the app asks for .webp names; Android decodes either).
 *   GET /albums?page=N                        a page of PAGE_SIZE albums, [] past the end
 *   GET /album/change?req_count=N&last_id=M   the album after last_id, wrapping round; 0: the first
 *   GET /img/RRGGBB_<480|720|1080>x.webp      the image
 * Run alone: java stubs/server/albumserver/AlbumServer.java [port] [data file]
 */
package albumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class AlbumServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/albums.tsv";
    public static final int PAGE_SIZE = 6;

    private static final Pattern IMAGE = Pattern.compile("/img/([0-9a-f]{6})_(480|720|1080)x\\.webp");

    private AlbumServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Album server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        List<String[]> albums = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                albums.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> handle(exchange, albums));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, List<String[]> albums) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String imageBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/";
        int status = 200;
        byte[] body = new byte[0];
        String type = "application/json; charset=utf-8";
        try {
            Matcher image = IMAGE.matcher(path);
            if (path.equals("/albums")) {
                int page = Integer.parseInt(query.get("page"));
                StringBuilder json = new StringBuilder("[");
                for (int i = page * PAGE_SIZE; i >= 0 && i < Math.min(albums.size(), (page + 1) * PAGE_SIZE); i++) {
                    String[] a = albums.get(i);
                    json.append(json.length() > 1 ? "," : "").append("{\"package_name\":").append(quote(a[1]))
                            .append(",\"name\":").append(quote(a[2]))
                            .append(",\"size\":").append(quote(a[3]))
                            .append(",\"count\":").append(quote(a[6].split(",").length + " wallpapers"))
                            .append(",\"source\":").append(quote(imageBase + a[5])).append('}');
                }
                body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/album/change")) {
                Integer.parseInt(query.get("req_count"));
                int lastId = Integer.parseInt(query.get("last_id"));
                int next = 0;
                for (int i = 0; i < albums.size(); i++) {
                    if (Integer.parseInt(albums.get(i)[0]) == lastId) {
                        next = (i + 1) % albums.size();
                    }
                }
                String[] a = albums.get(next);
                StringBuilder json = new StringBuilder("{\"id\":").append(a[0])
                        .append(",\"package_name\":").append(quote(a[1]))
                        .append(",\"detail\":").append(quote(a[4]))
                        .append(",\"cover\":").append(quote(imageBase + a[5]))
                        .append(",\"wallpapers\":[");
                for (String colour : a[6].split(",")) {
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                            .append("{\"source\":").append(quote(imageBase + colour)).append('}');
                }
                body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            } else if (image.matches()) {
                int width = Integer.parseInt(image.group(2));
                BufferedImage img = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(new Color(Integer.parseInt(image.group(1), 16)));
                g.fillRect(0, 0, width, width / 2);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                body = png.toByteArray();
                type = "image/png";
            } else {
                status = 404;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // a missing or malformed parameter
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
