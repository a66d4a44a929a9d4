// Stand-in for the B4X HttpJob class: keeps its name, target and request settings; requests are not
// written yet.
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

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
        throw new UnsupportedOperationException("HTTP client: issue 5");
    }

    public String _download2(String url, String[] params) {
        throw new UnsupportedOperationException("HTTP client: issue 5");
    }

    public String _poststring(String url, String body) {
        throw new UnsupportedOperationException("HTTP client: issue 5");
    }

    public String _postfile(String url, String dir, String fileName) {
        throw new UnsupportedOperationException("HTTP client: issue 5");
    }

    public String _getstring() {
        throw new UnsupportedOperationException("HTTP client: issue 5");
    }

    public File.InputStreamWrapper _getinputstream() {
        throw new UnsupportedOperationException("HTTP client: issue 5");
    }

    public String _release() {
        throw new UnsupportedOperationException("HTTP client: issue 5");
    }
}
