// Stand-in for the queues backoffice (the main page's _apiurl): the JDK's HTTP server on a free loopback
// port, under /queues_backoffice. It keeps what the devices send it and answers from that:
// device_get (form) registers the device (created; is_new "1" the first time) and lists the files kept
// for it with their sizes as device_images; file_upload?device_id&fname keeps the body as that file;
// file_download?device_id&fname gives it back (404 when there is none); tickets_collect (JSON) keeps the
// posted tickets and answers success 1 when the token is this backoffice's, else 0.
package org.valdevia.miravision.launcher.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backoffice {
    public final String url;
    /** Each request as "name query-or-body", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The tickets posted to tickets_collect with an accepted token. */
    public final List<JSONObject> tickets = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, byte[]>> files = new HashMap<>();
    private final Map<String, String> created = new HashMap<>();
    private final String token;
    private final HttpServer server;

    public Backoffice(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/queues_backoffice/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/queues_backoffice";
    }

    /** The files kept for the device, by name (live: put files in to have them listed). */
    public synchronized Map<String, byte[]> files(String device) {
        return files.computeIfAbsent(device, d -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/queues_backoffice/".length());
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        requests.add(name + " " + (name.equals("file_upload") || query != null ? query : text));
        Map<String, String> q = form(query);
        byte[] answer;
        int status = 200;
        try {
            switch (name) {
                case "device_get": {
                    String device = form(text).get("device_id");
                    JSONObject images = new JSONObject();
                    synchronized (this) {
                        for (Map.Entry<String, byte[]> e : files(device).entrySet()) {
                            images.put(e.getKey(), e.getValue().length);
                        }
                    }
                    boolean isNew = !created.containsKey(device);
                    created.putIfAbsent(device, new java.sql.Timestamp(System.currentTimeMillis()).toString());
                    answer = new JSONObject().put("device_id", device).put("created", created.get(device))
                            .put("is_new", isNew ? "1" : "0").put("device_images", images).toString().getBytes(StandardCharsets.UTF_8);
                    break;
                }
                case "file_upload":
                    files(q.get("device_id")).put(q.get("fname"), body);
                    answer = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
                    break;
                case "file_download":
                    answer = files(q.get("device_id")).get(q.get("fname"));
                    if (answer == null) {
                        status = 404;
                        answer = "no such file".getBytes(StandardCharsets.UTF_8);
                    }
                    break;
                case "tickets_collect": {
                    JSONObject posted = new JSONObject(text);
                    boolean ok = token.equals(posted.optString("token"));
                    JSONArray list = posted.getJSONArray("tickets");
                    for (int i = 0; ok && i < list.length(); i++) {
                        tickets.add(list.getJSONObject(i));
                    }
                    answer = ("{\"success\":" + (ok ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
                    break;
                }
                default:
                    status = 404;
                    answer = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }
}
