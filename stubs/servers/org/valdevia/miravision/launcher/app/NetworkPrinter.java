// Stand-in for a network ticket printer (config.json's printer_ip, raw printing over TCP): a server on
// a free loopback port that keeps every byte each connection sends, one job per connection.
package org.valdevia.miravision.launcher.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkPrinter implements AutoCloseable {
    private final ServerSocket server;
    /** The bytes of each finished connection, in the order they closed. */
    public final List<byte[]> jobs = Collections.synchronizedList(new ArrayList<>());

    public NetworkPrinter() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> keep(s)).start();
                }
            } catch (Exception closed) {
                // the printer was switched off
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void keep(Socket s) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        try (Socket c = s; InputStream in = c.getInputStream()) {
            in.transferTo(job);
        } catch (Exception e) {
            // a reset connection ends the job with what came
        }
        jobs.add(job.toByteArray());
    }

    /** "127.0.0.1:port", the form printer_ip takes. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void close() throws Exception {
        server.close();
    }
}
