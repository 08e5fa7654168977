/*
 * Stand-in for the article web site that WeekendSource, EnvironSource and FoodFragment read, which
 * no machine here can reach. A small local HTTP server on a loopback port that renders category
 * listings, article pages and images from articles.tsv; the app reaches it through the JVM's
 * http.proxyHost and http.proxyPort, so the URLs in the code stay as they are.
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the articles read from the articles.tsv resource over HTTP on a loopback port, skipping
 * empty lines and lines starting with #. Requests under /images/ get a 32 by 32 PNG of one colour,
 * with its hue taken from the path's hash. Requests with view=category list the category named by
 * id two articles at a time from limitstart, plus a next link carrying the same query. Requests
 * with view=article and a known id get a page whose related phrase is chosen by the article's
 * index modulo three. All other requests get 404. startAsProxy points the JVM's HTTP proxy
 * properties at the port.
 */
public final class SiteServer {
    public static final int PAGE_SIZE = 2;
    /** The phrases after which an article page lists related articles, one per article in turn. */
    static final String[] RELATED = {"延伸閱讀", "近期相關文章", "歷史相關文章"};

    public static final class Article {
        public final String category, id, title, description, author, body;

        Article(String[] f) {
            category = f[0]; id = f[1]; title = f[2]; description = f[3]; author = f[4]; body = f[5];
        }
    }

    public final List<Article> articles = new ArrayList<>();

    public SiteServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SiteServer.class.getResourceAsStream("articles.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) articles.add(new Article(line.split("\t")));
            }
        }
    }

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public List<Article> inCategory(String category) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles) if (a.category.equals(category)) list.add(a);
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        byte[] body;
        String type = "text/html; charset=utf-8";
        int status = 200;
        Article article = article(query.get("id"));
        if (uri.getPath().startsWith("/images/")) {
            body = image(uri.getPath());
            type = "image/png";
        } else if ("category".equals(query.get("view"))) {
            body = listing(query).getBytes(StandardCharsets.UTF_8);
        } else if ("article".equals(query.get("view")) && article != null) {
            body = articlePage(article).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Article article(String id) {
        for (Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    private String listing(Map<String, String> query) {
        List<Article> list = inCategory(query.get("id"));
        int start = Integer.parseInt(query.getOrDefault("limitstart", "0"));
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (int i = start; i < Math.min(start + PAGE_SIZE, list.size()); i++) {
            Article a = list.get(i);
            String title = "-".equals(a.id) ? a.title
                    : "<a href=\"" + escape(articlePath(a)) + "\">" + a.title + "</a>";
            html.append("<div class=\"jazin-content\">\n<h2 class=\"jazin-title\">").append(title)
                    .append("</h2>\n<div class=\"article-content\"><img src=\"/images/").append(a.id)
                    .append(".png\"> ").append(a.description).append("</div>\n</div>\n");
        }
        if (start + PAGE_SIZE < list.size()) {
            query.put("limitstart", String.valueOf(start + PAGE_SIZE));
            StringBuilder next = new StringBuilder("/index.php?");
            query.forEach((k, v) -> next.append(k).append('=').append(v).append('&'));
            next.setLength(next.length() - 1);
            html.append("<a title=\"下一個\" href=\"").append(escape(next.toString())).append("\">下一個</a>\n");
        }
        return html.append("</body></html>").toString();
    }

    public static String articlePath(Article a) {
        return "/index.php?option=com_content&view=article&id=" + a.id + "&catid=" + a.category;
    }

    private String articlePage(Article a) {
        String related = RELATED[articles.indexOf(a) % RELATED.length];
        return "<html><body>\n<h2 class=\"contentheading\">" + a.title + "</h2>\n"
                + "<div class=\"article-tools clearfix\">" + a.author + "</div>\n"
                + "<div class=\"article-content\">\n  <p>" + a.description + "</p> Tweet\n"
                + "<p><img class=\"caption\" src=\"/images/" + a.id + ".png\"></p>\n"
                + "<p>" + a.body + "</p>Tweet\n<p>" + related + "</p><p>" + articles.get(0).title + "</p>\n"
                + "</div>\n</body></html>";
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;");
    }

    /** Points the JVM's HTTP proxy at this server, so that every host name reaches it. */
    public static SiteServer startAsProxy() throws IOException {
        SiteServer site = new SiteServer();
        int port = site.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return site;
    }
}
