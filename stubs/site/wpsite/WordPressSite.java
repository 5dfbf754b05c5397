/*
 * A stand-in for the WordPress site's REST API (wp-json/wp/v2), used by the tests and the start
 * command. It serves the categories, posts, pages, search results and images described in
 * stubs/site/data.json, computing each answer from the request.
 */
package wpsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WordPressSite {

    private static final String DATA = "stubs/site/data.json";
    private static final String IMAGE = "stubs/site/image.png";
    private static final String API = "/wp-json/wp/v2/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private List<JSONObject> categories;
    private final List<JSONObject> posts = new ArrayList<>();
    private final Map<Integer, JSONObject> postsById = new HashMap<>();
    private final Map<Integer, JSONObject> pagesById = new HashMap<>();
    private final Set<String> imagePaths = new HashSet<>();
    private byte[] image;

    private WordPressSite(HttpServer server) {
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wordpress-site");
            t.setDaemon(true);
            return t;
        });
    }

    public static WordPressSite start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        WordPressSite site = new WordPressSite(server);
        try {
            site.load();
        } catch (Exception e) {
            site.stop();
            throw new IOException("cannot load " + Paths.get(DATA).toAbsolutePath() + ": " + e, e);
        }
        server.createContext("/", site::handle);
        server.setExecutor(site.executor);
        server.start();
        return site;
    }

    public String apiBase() {
        return base + API;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void load() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(text.replace("{base}", base));
        image = Files.readAllBytes(Paths.get(IMAGE));
        categories = toList(data.getJSONArray("categories"));
        JSONArray list = data.getJSONArray("posts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject post = list.getJSONObject(i);
            posts.add(post);
            postsById.put(post.getInt("id"), post);
            addImage(post.optString("featured_image"));
        }
        // newest first; ties broken by the higher id
        posts.sort((a, b) -> {
            int c = b.optString("modified").compareTo(a.optString("modified"));
            return c != 0 ? c : Integer.compare(b.optInt("id"), a.optInt("id"));
        });
        list = data.getJSONArray("pages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject page = list.getJSONObject(i);
            pagesById.put(page.getInt("id"), page);
            JSONObject acf = page.optJSONObject("acf");
            JSONObject banner = acf == null ? null : acf.optJSONObject("banner_image");
            if (banner != null) {
                addImage(banner.optString("url"));
            }
        }
    }

    private void addImage(String url) {
        if (url.startsWith(base + "/")) {
            imagePaths.add(url.substring(base.length()));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (IOException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, "rest_invalid_param", "Invalid parameter: " + e.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, "internal_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "rest_no_route", "Only GET is served.");
            return;
        }
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        if (imagePaths.contains(path)) {
            send(exchange, 200, "image/png", image);
            return;
        }
        if (!path.startsWith(API)) {
            sendError(exchange, 404, "rest_no_route", "No route was found matching the URL.");
            return;
        }
        String route = path.substring(API.length());
        if (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String[] parts = route.split("/");
        if (route.equals("categories")) {
            // Categories keep the order of the data file, whereas WordPress orders them by name by
            // default.
            sendJson(exchange, 200, page(categories, intParam(query, "per_page", 10), intParam(query, "page", 1)).toString());
        } else if (route.equals("posts")) {
            listPosts(exchange, query);
        } else if (route.equals("search")) {
            search(exchange, query);
        } else if (parts.length == 2 && parts[1].matches("\\d{1,9}")
                && (parts[0].equals("posts") || parts[0].equals("pages"))) {
            Map<Integer, JSONObject> items = parts[0].equals("posts") ? postsById : pagesById;
            JSONObject item = items.get(Integer.parseInt(parts[1]));
            if (item == null) {
                sendError(exchange, 404, "rest_post_invalid_id", "Invalid post ID.");
            } else {
                sendJson(exchange, 200, item.toString());
            }
        } else {
            sendError(exchange, 404, "rest_no_route", "No route was found matching the URL.");
        }
    }

    private void listPosts(HttpExchange exchange, Map<String, String> query) throws IOException {
        int perPage = intParam(query, "per_page", 10);
        int pageNo = intParam(query, "page", 1);
        Set<Integer> wanted = new HashSet<>();
        String cats = query.getOrDefault("categories", "").trim();
        if (!cats.isEmpty()) {
            for (String c : cats.split(",")) {
                wanted.add(Integer.parseInt(c.trim()));
            }
        }
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject post : posts) {
            JSONArray postCats = post.optJSONArray("categories");
            boolean in = wanted.isEmpty();
            for (int i = 0; !in && postCats != null && i < postCats.length(); i++) {
                in = wanted.contains(postCats.optInt(i));
            }
            if (in) {
                matching.add(post);
            }
        }
        // Only orderby=rand changes the order here, and any other orderby value is ignored;
        // WordPress core rejects rand with a 400 and honours values such as date or title.
        if ("rand".equals(query.get("orderby"))) {
            Collections.shuffle(matching);
        }
        // A page past the end gives an empty array, where WordPress answers 400
        // rest_post_invalid_page_number; no X-WP-Total or X-WP-TotalPages headers are sent either.
        sendJson(exchange, 200, page(matching, perPage, pageNo).toString());
    }

    private void search(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        int perPage = intParam(query, "per_page", 10);
        int pageNo = intParam(query, "page", 1);
        String q = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<JSONObject> results = new ArrayList<>();
        for (JSONObject post : posts) {
            String title = post.getJSONObject("title").optString("rendered");
            String content = post.getJSONObject("content").optString("rendered");
            if (title.toLowerCase(Locale.ROOT).contains(q) || content.toLowerCase(Locale.ROOT).contains(q)) {
                JSONObject hit = new JSONObject();
                hit.put("id", post.getInt("id"));
                hit.put("title", title);
                hit.put("url", post.optString("link"));
                hit.put("type", "post");
                hit.put("subtype", "post");
                results.add(hit);
            }
        }
        sendJson(exchange, 200, page(results, perPage, pageNo).toString());
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        int n = value == null ? fallback : Integer.parseInt(value.trim());
        // Only a lower bound is enforced; WordPress also rejects a per_page above 100.
        if (n < 1) {
            throw new NumberFormatException(name + " must be at least 1");
        }
        return n;
    }

    /** Page pageNo (1-based) of size perPage; empty past the end. */
    private static JSONArray page(List<JSONObject> items, int perPage, int pageNo) {
        JSONArray out = new JSONArray();
        long from = (long) (pageNo - 1) * perPage;
        for (long i = from; i < items.size() && i < from + perPage; i++) {
            out.put(items.get((int) i));
        }
        return out;
    }

    private static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message)
            throws IOException {
        try {
            JSONObject body = new JSONObject();
            body.put("code", code);
            body.put("message", message);
            body.put("data", new JSONObject().put("status", status));
            sendJson(exchange, status, body.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
