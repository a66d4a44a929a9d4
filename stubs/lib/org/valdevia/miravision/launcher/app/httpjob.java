// Stand-in for the B4X HttpJob class, over the JDK's HttpURLConnection: each request runs on its own
// thread once the calling code has returned (so request settings made after the call still apply), and
// "JobDone"(job) is then raised on the main thread on the BA given to _initialize, the job as sender.
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.objects.streams.File;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class httpjob {
    /** The request's settings, as the callers set them. */
    public static class Request {
        String contentType;

        public void SetContentType(String type) {
            contentType = type;
        }
    }

    public boolean _success;
    public String _errormessage = "";
    String name;
    BA ba;
    Object target;
    final Request request = new Request();
    byte[] answer = new byte[0];

    /** When done, the job will raise "JobDone"(job) on ba with itself as sender. */
    public String _initialize(BA ba, String name, Object target) {
        this.ba = ba;
        this.name = name;
        this.target = target;
        return "";
    }

    public Request _getrequest() {
        return request;
    }

    public String _download(String url) {
        return submit("GET", url, null, null);
    }

    /** GET with the name/value pairs as the url's query. */
    public String _download2(String url, String[] params) {
        StringBuilder q = new StringBuilder(url);
        for (int i = 0; i + 1 < params.length; i += 2)
            q.append(i == 0 ? "?" : "&").append(URLEncoder.encode(params[i], StandardCharsets.UTF_8))
                    .append("=").append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        return submit("GET", q.toString(), null, null);
    }

    public String _poststring(String url, String body) {
        request.contentType = "application/x-www-form-urlencoded";
        return submit("POST", url, body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** POSTs the file's bytes as the body. */
    public String _postfile(String url, String dir, String fileName) {
        request.contentType = "application/octet-stream";
        return submit("POST", url, null, new String[] {dir, fileName});
    }

    private String submit(final String method, final String url, final byte[] body, final String[] file) {
        BA.runOnMain(new Runnable() {
            public void run() {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        execute(method, url, body, file);
                    }
                }, "httpjob");
                t.setDaemon(true);
                t.start();
            }
        });
        return "";
    }

    private void execute(String method, String url, byte[] body, String[] file) {
        HttpURLConnection c = null;
        try {
            if (file != null)
                body = Bit.InputStreamToBytes(File.OpenInput(file[0], file[1]).getObject());
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", request.contentType);
                c.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            answer = in == null ? new byte[0] : Bit.InputStreamToBytes(in);
            _success = code >= 200 && code < 300;
            if (!_success)
                _errormessage = "HTTP " + code + " " + new String(answer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            _success = false;
            _errormessage = String.valueOf(e);
        } finally {
            if (c != null)
                c.disconnect();
        }
        ba.raiseEventFromDifferentThread(this, null, 0, "jobdone", false, new Object[] {this});
    }

    public String _getstring() {
        return new String(answer, StandardCharsets.UTF_8);
    }

    public File.InputStreamWrapper _getinputstream() {
        File.InputStreamWrapper w = new File.InputStreamWrapper();
        w.setObject(new ByteArrayInputStream(answer));
        return w;
    }

    public String _release() {
        answer = new byte[0];
        return "";
    }
}
