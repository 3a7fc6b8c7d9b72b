/*
 * Checks the order of AsyncHttpClient's callbacks against a JDK HttpServer that listens on a
 * loopback port before each test, keeps the request body it receives, and answers every request
 * with {"Code":0}. The test posts with a Recorder, turns the main looper until three callbacks are
 * recorded, and then stops the server and posts again to the same port to see the order on a
 * refused connection.
 */
package com.draberia.async;

import android.os.Looper;

import com.draberia.implRespHandler.StringMessageHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    private HttpServer server;
    private String received;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port; the backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"Code\":0}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the exact body length, so the client gets a fixed-length
            // response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records each callback, as the app's handlers see them on the main thread. */
    private static class Recorder extends StringMessageHandler {
        /**
         * The callbacks are recorded in the order they arrive, for the order assertions.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(String response) {
            calls.add("success " + response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            calls.add("failure");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    private static void waitFor(Recorder recorder, int calls) {
        long end = System.currentTimeMillis() + 10000;
        // The main looper is turned in 20 ms steps until the count is reached or 10 seconds of
        // wall time pass. On a timeout the method just returns, and the assertion then shows the
        // calls that were seen.
        while (recorder.calls.size() < calls && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void callbacksComeInOrderOnSuccessAndOnFailure() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("MSM_HEADER", "CmdModule=SYS;CmdId=Index");
        Recorder ok = new Recorder();
        client.post("t", "http://127.0.0.1:" + server.getAddress().getPort() + "/msm", params, ok);
        waitFor(ok, 3);
        assertEquals(Arrays.asList("start", "success {\"Code\":0}", "finish"), ok.calls);
        // The body is form-encoded: '=' becomes %3D and ';' becomes %3B inside the value.
        assertEquals("MSM_HEADER=CmdModule%3DSYS%3BCmdId%3DIndex", received);

        // The port is kept before stopping, so the second post goes to a port with no listener.
        int closedPort = server.getAddress().getPort();
        server.stop(0);
        Recorder refused = new Recorder();
        client.post("t", "http://127.0.0.1:" + closedPort + "/msm", params, refused);
        waitFor(refused, 3);
        // On a refused connection, finish comes before failure, unlike the success path, where
        // finish is last.
        assertEquals(Arrays.asList("start", "finish", "failure"), refused.calls);
    }
}
