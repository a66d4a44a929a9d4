// Replacement of the B4A RandomAccessFile library's AsyncStreams: writes go out in order on a writer
// thread; when an input stream is given, a reader thread raises "<event>_NewData"(bytes) on the main
// thread, and "<event>_Terminated" when the input ends or fails.
package anywheresoftware.b4a.randomaccessfile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import anywheresoftware.b4a.BA;

public class AsyncStreams {
    private static final byte[] STOP = new byte[0];
    private LinkedBlockingQueue<byte[]> queue;

    public void Initialize(final BA ba, final InputStream in, final OutputStream out, String eventName) {
        final String event = eventName.toLowerCase();
        final AsyncStreams me = this;
        // a new Initialize ends the previous writer once it has sent what was queued before
        if (queue != null)
            queue.offer(STOP);
        final LinkedBlockingQueue<byte[]> q = queue = new LinkedBlockingQueue<byte[]>();
        Thread writer = new Thread(new Runnable() {
            public void run() {
                try {
                    for (byte[] b; (b = q.take()) != STOP; ) {
                        out.write(b);
                        out.flush();
                    }
                } catch (Exception e) {
                    // the stream was closed or the thread stopped: nothing more is sent
                }
            }
        }, "AsyncStreams writer");
        writer.setDaemon(true);
        writer.start();
        if (in == null)
            return;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                byte[] b = new byte[4096];
                try {
                    for (int n; (n = in.read(b)) > 0; )
                        ba.raiseEventFromDifferentThread(me, null, 0, event + "_newdata", false, new Object[]{java.util.Arrays.copyOf(b, n)});
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                ba.raiseEventFromDifferentThread(me, null, 0, event + "_terminated", false, null);
            }
        }, "AsyncStreams reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Queues the bytes to be written. */
    public boolean Write(byte[] data) {
        return queue.offer(data.clone());
    }
}
