package com.obvadex.newsapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the news API server that the app calls (mobile.api.obvadex.com and its other hosts),
 * which can't be reached here. It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort, see {@link #useAsProxy()}), so it answers by path whatever host the
 * app names. Articles and flashes come from a JSON data file:
 * {"articles": [{"id", "colname", "title", "description", "content", "author", "time", "pic", "weight",
 * "share_url", "letv_url"}], "flashes": [{"time", "title", "description"}]}; any other GET path is
 * served as a file from the data file's folder (pictures such as /pic/1.png).
 * Run alone: java ... com.obvadex.newsapi.NewsApiServer DATA_FILE [PORT]
 */
public class NewsApiServer {
    private final File folder;
    private final List<JsonObject> articles = new ArrayList<>();
    private final List<JsonObject> flashes = new ArrayList<>();
    private final List<String> boundChannels = new ArrayList<>();
    private final HttpServer server;

    public NewsApiServer(File dataFile, int port) throws IOException {
        folder = dataFile.getAbsoluteFile().getParentFile();
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement article : data.getAsJsonArray("articles")) {
                articles.add(article.getAsJsonObject());
            }
            if (data.has("flashes")) {
                for (JsonElement flash : data.getAsJsonArray("flashes")) {
                    flashes.add(flash.getAsJsonObject());
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's plain HTTP traffic at the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** The channel_id of every device bound so far, in order. */
    public synchronized List<String> boundChannels() {
        return new ArrayList<>(boundChannels);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        JsonObject answer;
        switch (path) {
            case "/news/list":
                answer = list(string(request, "colname"));
                break;
            case "/news/detail":
                answer = detail(string(request, "colname"), string(request, "id"));
                break;
            case "/news/news_flash":
                answer = newestFlash();
                break;
            case "/push/bind_channel":
                answer = bind(string(request, "channel_id"));
                break;
            default:
                serveFile(exchange, path);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject list(String colname) {
        JsonArray list = new JsonArray();
        for (JsonObject article : channel(colname)) {
            JsonObject row = pick(article, "title", "description", "time", "pic", "weight", "share_url");
            row.addProperty("source_id", article.get("id").getAsString());
            list.add(row);
        }
        JsonObject answer = code(0);
        answer.add("list", list);
        return answer;
    }

    private JsonObject detail(String colname, String id) {
        List<JsonObject> channel = channel(colname);
        for (JsonObject article : channel) {
            if (article.get("id").getAsString().equals(id)) {
                JsonObject info = pick(article, "id", "title", "description", "content", "author", "time", "pic",
                        "share_url", "letv_url", "video_code", "video_url");
                info.addProperty("tag", colname);
                JsonArray otherlist = new JsonArray();
                for (JsonObject other : channel) {
                    if (other != article && otherlist.size() < 5) {
                        JsonObject row = pick(other, "title", "time", "pic");
                        row.addProperty("source_id", other.get("id").getAsString());
                        row.addProperty("colname", colname);
                        otherlist.add(row);
                    }
                }
                JsonObject answer = code(0);
                answer.add("info", info);
                answer.add("otherlist", otherlist);
                return answer;
            }
        }
        return code(1);
    }

    private JsonObject newestFlash() {
        JsonObject newest = null;
        for (JsonObject flash : flashes) {
            if (newest == null || flash.get("time").getAsString().compareTo(newest.get("time").getAsString()) > 0) {
                newest = flash;
            }
        }
        if (newest == null) {
            return code(1);
        }
        JsonObject answer = pick(newest, "title", "description");
        answer.addProperty("code", 0);
        return answer;
    }

    private synchronized JsonObject bind(String channelId) {
        if (channelId == null) {
            return code(1);
        }
        boundChannels.add(channelId);
        return code(0);
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, path).getCanonicalFile();
        if (!file.getPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private List<JsonObject> channel(String colname) {
        List<JsonObject> channel = new ArrayList<>();
        for (JsonObject article : articles) {
            if (article.get("colname").getAsString().equals(colname)) {
                channel.add(article);
            }
        }
        return channel;
    }

    private static JsonObject pick(JsonObject from, String... names) {
        JsonObject to = new JsonObject();
        for (String name : names) {
            to.add(name, from.has(name) ? from.get(name) : new JsonPrimitive(""));
        }
        return to;
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static String string(JsonObject request, String name) {
        return request != null && request.has(name) ? request.get(name).getAsString() : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        NewsApiServer server = new NewsApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("news API stand-in on 127.0.0.1:" + server.port() + "; set -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
