/*
 * Stands in for the app's sign-in, membership and pay server (https://www.soundservice.example,
 * paths /sound_api/...), which is not rebuilt. A plain HTTP server on this machine's loopback that
 * answers in the server's fields: nobody is logged in (no token is ever issued, every token is
 * refused), nobody is a member, no order is made and every trade stays unpaid. Only the plan
 * price lists have content; they come from a data file (stubs/soundservice/plans.json).
 * The app reaches it once the system property "soundservice.base_url" holds baseUrl().
 */
package example.soundservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StandInServer {
    /** The data file, from the project root (the working directory of the build and the start). */
    private static final File DATA = new File("stubs/soundservice/plans.json");

    private final HttpServer server;
    private final JsonArray memberTypes;
    private final JsonArray rechargeTypes;

    private StandInServer() throws IOException {
        JsonObject plans;
        try (Reader reader = Files.newBufferedReader(DATA.toPath(), StandardCharsets.UTF_8)) {
            plans = JsonParser.parseReader(reader).getAsJsonObject();
        }
        memberTypes = plans.getAsJsonArray("member_types");
        rechargeTypes = plans.getAsJsonArray("recharge_types");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port with the plans of the data file. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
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
        String path = exchange.getRequestURI().getPath();
        String token = "POST".equals(exchange.getRequestMethod())
                ? bodyToken(exchange) : queryParam(exchange, "token");
        JsonObject answer;
        switch (path) {
            case "/sound_api/member_type/get_list":
                answer = list(memberTypes);
                break;
            case "/sound_api/recharge_type/get_list":
                answer = list(rechargeTypes);
                break;
            case "/sound_api/order/get_trade_state":
            case "/sound_api/recharge/get_trade_state":
                // 0 = unpaid: the pay result page keeps polling until it gives up.
                JsonObject data = new JsonObject();
                data.addProperty("payState", 0);
                answer = new JsonObject();
                answer.addProperty("success", true);
                answer.add("data", data);
                break;
            case "/sound_api/authorize/get_token":
                // No sign-in: a WeChat code is never exchanged for a token.
                answer = refused(403);
                break;
            case "/sound_api/authorize/get_member_by_token":
            case "/sound_api/consume/get_surplus":
            case "/sound_api/consume/add_consume":
            case "/sound_api/recharge/get_recharge_list":
            case "/sound_api/order/get_recharge_list":
            case "/sound_api/authorize/cancel_member":
            case "/sound_api/recharge/wx_pre_pay":
            case "/sound_api/order/wx_pre_pay":
                // 400 = no token, 403 = unknown token: both mean not logged in.
                answer = refused(token == null || token.isEmpty() ? 400 : 403);
                break;
            default:
                send(exchange, 404, "{}");
                return;
        }
        send(exchange, 200, answer.toString());
    }

    private static JsonObject list(JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("datas", items);
        return answer;
    }

    private static JsonObject refused(int errorCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errorCode", errorCode);
        return answer;
    }

    private static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String bodyToken(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            if (body.isJsonObject() && body.getAsJsonObject().has("token")
                    && !body.getAsJsonObject().get("token").isJsonNull()) {
                return body.getAsJsonObject().get("token").getAsString();
            }
        } catch (RuntimeException e) {
            // A body that is not JSON carries no token.
        }
        return null;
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
