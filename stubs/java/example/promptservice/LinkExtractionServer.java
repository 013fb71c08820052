/*
 * Stands in for the link-extraction server (https://promptservice.example, POST
 * /prompt-client/api/get_video_real_url {url}), which is not rebuilt. A plain HTTP server on this
 * machine's loopback that resolves a share link itself: it fetches the linked page (following
 * redirects) and answers with the media addresses it finds there, in the fields the app parses:
 * {"code":200,"msg":..,"data":{"title","audio","video_url","cover_url"}}. The link is the first
 * http(s) address in the shared text; one that is itself an audio or video file is answered with
 * its own address. Nothing found gives code 404.
 * The app reaches it once the system property "promptservice.base_url" holds baseUrl().
 */
package example.promptservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkExtractionServer {
    private static final String PATH = "/prompt-client/api/get_video_real_url";
    private static final Pattern AUDIO = Pattern.compile("\\.(mp3|m4a|aac|wav|ogg|oga|opus|flac|amr|wma)$");
    private static final Pattern VIDEO = Pattern.compile("\\.(mp4|m4v|mov|webm|mkv|3gp|flv|avi|ts)$");
    /** Addresses in attributes (src, href, content, data-*) and in script text. */
    private static final Pattern ADDRESS = Pattern.compile(
            "(?:src|href|content|data-[a-z-]+)\\s*=\\s*[\"']([^\"']+)[\"']|[\"'](https?://[^\"'\\s]+)[\"']",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern OG = Pattern.compile(
            "<meta[^>]+property\\s*=\\s*[\"']og:(title|image)[\"'][^>]*content\\s*=\\s*[\"']([^\"']*)[\"']",
            Pattern.CASE_INSENSITIVE);
    private static final int MAX_PAGE = 2 * 1024 * 1024;

    private final HttpServer server;

    private LinkExtractionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static LinkExtractionServer start() throws IOException {
        return new LinkExtractionServer();
    }

    /** e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{}");
            return;
        }
        String link = null;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            if (body.isJsonObject() && body.getAsJsonObject().has("url")) {
                link = body.getAsJsonObject().get("url").getAsString();
            }
        } catch (RuntimeException e) {
            // Not JSON: no link.
        }
        JsonObject answer = new JsonObject();
        Matcher address = LINK.matcher(link == null ? "" : link);
        if (!address.find()) {
            answer.addProperty("code", 400);
            answer.addProperty("msg", "no link in the text");
        } else {
            try {
                JsonObject data = resolve(address.group());
                if (data == null) {
                    answer.addProperty("code", 404);
                    answer.addProperty("msg", "no audio or video found");
                } else {
                    answer.addProperty("code", 200);
                    answer.addProperty("msg", "success");
                    answer.add("data", data);
                }
            } catch (IOException | RuntimeException e) {
                answer.addProperty("code", 502);
                answer.addProperty("msg", "fetch failed: " + e.getMessage());
            }
        }
        send(exchange, 200, answer.toString());
    }

    /** The media found behind link, or null when there is none. */
    static JsonObject resolve(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        String page;
        URL finalUrl;
        String type;
        try (InputStream in = connection.getInputStream()) {
            finalUrl = connection.getURL();
            type = String.valueOf(connection.getContentType()).toLowerCase(Locale.ROOT);
            if (type.startsWith("audio/") || type.startsWith("video/")) {
                JsonObject data = new JsonObject();
                data.addProperty("title", name(finalUrl.getPath()));
                data.addProperty(type.startsWith("audio/") ? "audio" : "video_url", finalUrl.toString());
                return data;
            }
            page = read(in);
        } finally {
            connection.disconnect();
        }
        String audio = null;
        String video = null;
        Matcher m = ADDRESS.matcher(page);
        while (m.find() && (audio == null || video == null)) {
            String found = m.group(1) != null ? m.group(1) : m.group(2);
            String absolute = absolute(finalUrl, found.replace("&amp;", "&").replace("\\/", "/"));
            if (absolute == null) continue;
            String path = URI.create(absolute).getPath().toLowerCase(Locale.ROOT);
            if (audio == null && AUDIO.matcher(path).find()) audio = absolute;
            else if (video == null && VIDEO.matcher(path).find()) video = absolute;
        }
        if (audio == null && video == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        String title = null;
        String cover = null;
        Matcher og = OG.matcher(page);
        while (og.find()) {
            if ("title".equalsIgnoreCase(og.group(1))) title = og.group(2);
            else if (cover == null) cover = absolute(finalUrl, og.group(2));
        }
        if (title == null) {
            Matcher t = TITLE.matcher(page);
            title = t.find() ? t.group(1).trim() : name(finalUrl.getPath());
        }
        data.addProperty("title", title);
        if (audio != null) data.addProperty("audio", audio);
        if (video != null) data.addProperty("video_url", video);
        if (cover != null) data.addProperty("cover_url", cover);
        return data;
    }

    private static String absolute(URL base, String address) {
        try {
            URI uri = base.toURI().resolve(address.trim());
            String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme) ? uri.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String name(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1 && out.size() < MAX_PAGE) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
