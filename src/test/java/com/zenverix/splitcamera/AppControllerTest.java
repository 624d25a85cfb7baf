/*
 * Checks the app's shared Volley queue against a local HTTP server that answers "pong". A request
 * added with a null tag gets AppController.TAG and its body is delivered, while a given tag is
 * kept.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void queueRunsRequestAndTagsIt() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "pong".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AppController app = AppController.getInstance();
        try {
            AtomicReference<String> got = new AtomicReference<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Request<String> req = new StringRequest(url, got::set, e -> got.set("error " + e));
            app.addToRequestQueue(req, null);
            assertEquals(AppController.TAG, req.getTag());
            // Volley's network threads run for real, but responses are posted to the main looper,
            // which Robolectric drains only when idled. The loop therefore sleeps and idles for up
            // to 10 seconds.
            long deadline = System.currentTimeMillis() + 10000;
            while (got.get() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("pong", got.get());

            Request<String> tagged = new StringRequest(url, s -> {}, null);
            app.addToRequestQueue(tagged, "mine");
            assertEquals("mine", tagged.getTag());
        } finally {
            // Stops the queue's dispatcher threads so they do not outlive the test.
            app.getRequestQueue().stop();
            server.stop(0);
        }
    }
}
