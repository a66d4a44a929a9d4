// Replacement of the B4A HttpServer library's request and response wrappers, filled and answered by
// HttpServer (over the JDK's com.sun.net.httpserver): parameters of the query and the form, uploaded
// parts, and the answer the handler builds (status, headers, body).
package anywheresoftware.b4a.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Servlet {
    public static class ServletRequestWrapper {
        String uri = "", remoteAddress = "";
        final HashMap<String, String> params = new HashMap<String, String>();
        final HashMap<String, String> uploads = new HashMap<String, String>(); // field -> stored file

        public String getRequestURI() {
            return uri;
        }

        /** The query's or the form's value of the field, "" when missing. */
        public String GetParameter(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String getRemoteAddress() {
            return remoteAddress;
        }

        /** Path of the stored file of the multipart part with this field name, "" when none came. */
        public String GetUploadedFile(String field) {
            String v = uploads.get(field);
            return v == null ? "" : v;
        }
    }

    public static class ServletResponseWrapper {
        int status = 200;
        final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        public void SetContentType(String type) {
            headers.put("Content-Type", type);
        }

        public void SetHeader(String name, String value) {
            headers.put(name, value);
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /** Adds the text (UTF-8) to the answer's body. */
        public void SendString(String text) {
            body.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        }

        public void SendFile(String dir, String file) throws IOException {
            body.writeBytes(java.nio.file.Files.readAllBytes(new java.io.File(dir, file).toPath()));
        }
    }
}
