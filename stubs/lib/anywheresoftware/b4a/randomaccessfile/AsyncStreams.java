// Stand-in for the B4A RandomAccessFile library's AsyncStreams: not written yet (printer streams).
package anywheresoftware.b4a.randomaccessfile;

import java.io.InputStream;
import java.io.OutputStream;

import anywheresoftware.b4a.BA;

public class AsyncStreams {
    public void Initialize(BA ba, InputStream in, OutputStream out, String eventName) {
        throw new UnsupportedOperationException("AsyncStreams: issue 7");
    }

    public boolean Write(byte[] data) {
        throw new UnsupportedOperationException("AsyncStreams: issue 7");
    }
}
