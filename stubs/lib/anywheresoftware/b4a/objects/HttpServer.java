// Replacement of the B4A HttpServer library's server, over the JDK's com.sun.net.httpserver. Each request
// is read on a server thread (query, urlencoded or multipart form, uploaded parts stored in the cache
// dir), handled on the main thread by raising "<eventName>_HandleRequest"(request, response), and
// answered by the server thread once the handler returns.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class HttpServer {
    BA ba;
    String eventName;
    com.sun.net.httpserver.HttpServer server;

    /** Requests will raise "<eventName>_HandleRequest"(ServletRequestWrapper, ServletResponseWrapper) on ba. */
    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
    }

    public void Start(int port) throws IOException {
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void Stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        final Servlet.ServletRequestWrapper req = new Servlet.ServletRequestWrapper();
        final Servlet.ServletResponseWrapper resp = new Servlet.ServletResponseWrapper();
        final String[] error = {null};
        try {
            req.uri = ex.getRequestURI().getRawPath();
            req.remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
            readParams(req, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                readParams(req, new String(body, StandardCharsets.ISO_8859_1));
            else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary="))
                readMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            final CountDownLatch done = new CountDownLatch(1);
            BA.runOnMain(() -> {
                try {
                    ba.raiseEvent(this, eventName + "_handlerequest", req, resp);
                } catch (Throwable t) {
                    error[0] = String.valueOf(t.getCause() != null ? t.getCause().getMessage() : t.getMessage());
                } finally {
                    done.countDown();
                }
            });
            if (!done.await(60, TimeUnit.SECONDS))
                error[0] = "no answer from the handler";
        } catch (Exception e) {
            error[0] = String.valueOf(e.getMessage());
        }
        if (error[0] != null) {
            resp.status = 500;
            resp.body.reset();
            resp.SendString(error[0]);
        }
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        byte[] out = resp.body.toByteArray();
        ex.sendResponseHeaders(resp.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Fields of a query or urlencoded form; the first value of a field wins. */
    private static void readParams(Servlet.ServletRequestWrapper req, String raw) {
        if (raw == null)
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!k.isEmpty())
                req.params.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts with a file name are stored in the cache dir (their paths kept by field), the others are fields. */
    private static void readMultipart(Servlet.ServletRequestWrapper req, byte[] body, String boundary) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        for (int at = all.indexOf(delim); at >= 0; ) {
            int next = all.indexOf("\r\n" + delim, at + delim.length());
            int headEnd = all.indexOf("\r\n\r\n", at);
            if (next < 0 || headEnd < 0 || headEnd > next)
                break;
            String head = all.substring(at + delim.length(), headEnd);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null && fileName != null) {
                java.io.File f = java.io.File.createTempFile("upload", ".tmp", BA.applicationContext.getCacheDir());
                java.nio.file.Files.write(f.toPath(), content);
                req.uploads.put(name, f.getPath());
            } else if (name != null) {
                req.params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
