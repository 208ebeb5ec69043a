// Stand-in for the dive center's WordPress site and its JSON API, which can't be had here.
// It serves the posts and pages of stubs/site/content.json on port 80 as the API does
// (<category path>/page/<n>/?json=1, <post or page url>/?json=1), a placeholder image for
// every thumbnail, the contact script and the GCM registration script; the last two keep what
// they receive in memory. The host name reaches it through the hosts file given to the JVM.
package wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordPressSite {

    public static final int PORT = 80;
    public static final String DIR = "stubs/site";
    private static final Pattern CATEGORY = Pattern.compile("/category/([^/]+)(?:/page/(\\d+))?");

    /** The site's posts, pages, categories and posts_per_page; a change shows in the next answer. */
    public final JSONObject content;
    /** The contact script's messages, each its form fields by name. */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The GCM registration ids the registration script received. */
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    private WordPressSite(JSONObject content) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress(PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WordPressSite start() throws IOException, JSONException {
        byte[] json = Files.readAllBytes(Paths.get(DIR, "content.json"));
        return new WordPressSite(new JSONObject(new String(json, StandardCharsets.UTF_8)));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
        // WordPress ignores doubled and trailing slashes
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
        if (path.startsWith("/wp-content/uploads/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(DIR, "thumbnail.png")));
            return;
        }
        if (path.equals("/contato/send.php")) {
            contact(exchange);
            return;
        }
        if (path.equals("/gcm/register.php")) {
            register(exchange);
            return;
        }
        try {
            Matcher category = CATEGORY.matcher(path);
            JSONObject answer = category.matches()
                    ? list(site, category.group(1), category.group(2) == null ? 1 : Integer.parseInt(category.group(2)))
                    : item(site, path.substring(1));
            if (answer == null)
                sendJson(exchange, 404, new JSONObject().put("status", "error").put("error", "Not found."));
            else
                sendJson(exchange, 200, answer.put("status", "ok"));
        } catch (JSONException e) {
            sendText(exchange, 500, e.toString());
        }
    }

    private void contact(HttpExchange exchange) throws IOException {
        Map<String, String> message = form(exchange, "name", "email", "phone", "subject", "message");
        if (message != null) {
            messages.add(message);
            sendText(exchange, 200, "Obrigado, " + message.get("name") + "! Recebemos sua mensagem \"" + message.get("subject") + "\".");
        }
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> registration = form(exchange, "regId");
        if (registration != null) {
            registrations.add(registration.get("regId"));
            sendText(exchange, 200, "Registrado: " + registration.get("regId"));
        }
    }

    /** The fields of a URL-encoded UTF-8 form, or null after an error answer when a required one is missing. */
    private static Map<String, String> form(HttpExchange exchange, String... required) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        for (String field : required)
            if (!fields.containsKey(field)) {
                sendText(exchange, 400, "Erro: falta o campo " + field + ".");
                return null;
            }
        return fields;
    }

    /** A category's posts, newest first, posts_per_page at a time. */
    private JSONObject list(String site, String slug, int page) throws JSONException {
        JSONObject category = find(content.getJSONArray("categories"), slug);
        if (category == null)
            return null;
        List<JSONObject> posts = new ArrayList<JSONObject>();
        JSONArray all = content.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++)
            if (find(all.getJSONObject(i).getJSONArray("categories"), slug) != null)
                posts.add(all.getJSONObject(i));
        posts.sort(Comparator.comparing((JSONObject post) -> post.optString("date")).reversed());

        int perPage = content.getInt("posts_per_page");
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, posts.size()); i++)
            answer.put(api(site, posts.get(i)));
        return new JSONObject().put("count", answer.length()).put("count_total", posts.size())
                .put("pages", (posts.size() + perPage - 1) / perPage).put("category", category).put("posts", answer);
    }

    private JSONObject item(String site, String slug) throws JSONException {
        JSONObject post = find(content.getJSONArray("posts"), slug);
        if (post != null)
            return new JSONObject().put("post", api(site, post));
        JSONObject page = find(content.getJSONArray("pages"), slug);
        return page == null ? null : new JSONObject().put("page", api(site, page));
    }

    /** A post or page as the API gives it: with its own url and its thumbnail's. */
    private static JSONObject api(String site, JSONObject item) throws JSONException {
        JSONObject answer = new JSONObject(item.toString()).put("url", site + "/" + item.getString("slug") + "/");
        if (item.has("thumbnail")) {
            JSONObject image = new JSONObject().put("url", site + "/wp-content/uploads/" + item.getString("thumbnail"));
            answer.put("thumbnail_images", new JSONObject().put("blog-large", image));
        }
        return answer;
    }

    private static JSONObject find(JSONArray items, String slug) throws JSONException {
        for (int i = 0; i < items.length(); i++)
            if (slug.equals(items.getJSONObject(i).optString("slug")))
                return items.getJSONObject(i);
        return null;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
