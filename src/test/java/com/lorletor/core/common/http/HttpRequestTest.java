/*
 * Checks that request answers arrive on the main thread: a post to a port with nothing listening
 * and a post whose reply is not JSON both end in OnFail with code 4, while a JSON reply is split
 * into its result, flag and desc fields. A local HttpServer replays a fixed list of replies in
 * request order, and each callback records one line in heard for the tests to compare.
 */
package com.lorletor.core.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** 请求在主线程得到应答: 传输失败为 OnFail("4", …), 应答信封拆成 OnSucess(result, flag, desc) */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Filled only from callbacks, which run on the main thread, so the looper must be pumped
     * before it grows.
     */
    private final List<String> heard = new ArrayList<>();

    private ResponseCallback recorder() {
        return new ResponseCallback() {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                // Fails the test if the success callback runs on a worker thread.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                heard.add(result + "|" + flag + "|" + desc);
            }

            @Override
            public void OnFail(String code, String msg) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                heard.add("fail " + code);
            }
        };
    }

    @Test
    public void unreachableServerFailsWithNetworkCodeOnMainThread() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a free port that nothing listens on,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new HttpRequest(recorder()).post("http://127.0.0.1:" + port + "/x?module=a&method=b", "{}");
        awaitAnswers(1);
        assertEquals("fail 4", heard.get(0));
    }

    @Test
    public void answerEnvelopeBecomesResultFlagAndDesc() throws Exception {
        final List<String> bodies = new ArrayList<>();
        final String[] answers = {
                "{\"flag\":\"SUCCESS\",\"desc\":\"ok\",\"result\":{\"userId\":7}}",
                "{\"flag\":\"MOBILE_EXISTS\",\"desc\":\"已注册\",\"result\":\"13800000000\"}",
                "{\"flag\":\"SUCCESS\",\"desc\":\"\",\"result\":null}",
                "not json"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            String text;
            synchronized (bodies) {
                bodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8"));
                // The nth request gets the nth reply, which holds only because the loop below
                // waits for each answer before posting again.
                text = answers[bodies.size() - 1];
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/base.do?module=userService&method=etLogin";
            for (int i = 0; i < answers.length; i++) {
                new HttpRequest(recorder()).post(url, "{\"param\":\"e30=\"}");
                awaitAnswers(i + 1);
            }
        } finally {
            server.stop(0);
        }
        assertEquals("application/json; charset=utf-8 {\"param\":\"e30=\"}", bodies.get(0));
        assertEquals("{\"userId\":7}|SUCCESS|ok", heard.get(0));
        assertEquals("13800000000|MOBILE_EXISTS|已注册", heard.get(1));
        // A null result and an empty desc both come back as empty strings, so the line holds just
        // the flag between separators.
        assertEquals("|SUCCESS|", heard.get(2));
        assertEquals("fail 4", heard.get(3));
    }

    /**
     * Callbacks are posted to the main looper, which Robolectric does not run on its own, so this
     * idles it every 20 ms until count answers arrive or 10 seconds pass, then asserts the exact
     * count.
     */
    private void awaitAnswers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (heard.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, heard.size());
    }
}
