// Stand-in for the B4A HttpServer library's request and response wrappers: not written yet.
package anywheresoftware.b4a.objects;

public class Servlet {
    public static class ServletRequestWrapper {
        public String getRequestURI() {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }

        public String GetParameter(String name) {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }

        public String getRemoteAddress() {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }

        public String GetUploadedFile(String field) {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }
    }

    public static class ServletResponseWrapper {
        public void SetContentType(String type) {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }

        public void SetHeader(String name, String value) {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }

        public void setStatus(int status) {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }

        public void SendString(String text) {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }

        public void SendFile(String dir, String file) {
            throw new UnsupportedOperationException("HTTP server: issue 3");
        }
    }
}
