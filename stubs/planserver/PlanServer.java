/*
 * Stand-in for the school's plan server, which can't be reached here: a small HTTPS server for the
 * three addresses that the app reads (ReplacementTask.DATA_URL, DatesTask.DATA_URL,
 * CheckForUpdateTask.CHECK_URL). Every answer is computed from the request and a plan data file,
 * read again on each request (stubs/plan.json is a sample). The JVM maps the hosts to this machine
 * with -Djdk.net.hosts.file=stubs/hosts and serves the build's self-signed key through
 * javax.net.ssl.keyStore (see the pom).
 */
package planserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class PlanServer {

    private static final String DATE_PATTERN = "dd.MM.yyyy HH:mm:ss";

    /**
     * Serves the plan in the given data file on port 443 of the loopback address until stopped.
     */
    public static HttpsServer start(final File data) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                int status = 200;
                try {
                    JsonObject plan = new Gson().fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), JsonObject.class);
                    body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), plan);
                } catch (Exception e) {
                    status = 400;
                    body = String.valueOf(e);
                }
                if (body == null) {
                    status = 404;
                    body = "Not found";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    static String answer(String path, Map<String, String> query, JsonObject plan) throws ParseException {
        if (path.equals("/repl")) {
            if (plan.has("closed") && plan.get("closed").getAsBoolean()) return "#!#closed#!#";
            // [ [rows...], {"news": [...]}, {"lastUpdate": "..."} ], a header row opening each day
            JsonArray rows = new JsonArray();
            for (JsonElement day : plan.getAsJsonArray("days")) {
                JsonObject header = new JsonObject();
                header.addProperty("addable", day.getAsJsonObject().get("day").getAsString());
                rows.add(header);
                rows.addAll(forGrade(day.getAsJsonObject().getAsJsonArray("replacements"), query.get("grade")));
            }
            JsonObject news = new JsonObject();
            news.add("news", plan.get("news"));
            JsonObject lastUpdate = new JsonObject();
            lastUpdate.add("lastUpdate", plan.get("lastUpdate"));
            JsonArray answer = new JsonArray();
            answer.add(rows);
            answer.add(news);
            answer.add(lastUpdate);
            return answer.toString();
        }
        if (path.equals("/dates")) {
            JsonArray dates = forGrade(plan.getAsJsonArray("dates"), query.get("grade"));
            for (JsonElement date : dates) date.getAsJsonObject().remove("grade");
            return dates.toString();
        }
        if (path.equals("/changes")) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.GERMANY);
            boolean hasUpdate = format.parse(plan.get("lastUpdate").getAsString()).after(format.parse(query.get("lastUpdate")));
            JsonObject answer = new JsonObject();
            answer.addProperty("hasUpdate", hasUpdate);
            return answer.toString();
        }
        return null;
    }

    /**
     * Copies of the entries whose "grade" is the one asked, ignoring case.
     */
    private static JsonArray forGrade(JsonArray entries, String grade) {
        JsonArray result = new JsonArray();
        for (JsonElement entry : entries) {
            if (entry.getAsJsonObject().get("grade").getAsString().equalsIgnoreCase(grade)) result.add(entry.deepCopy());
        }
        return result;
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return query;
    }
}
