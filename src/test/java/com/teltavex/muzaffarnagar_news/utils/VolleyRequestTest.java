/*
 * Checks VolleyRequest against the local site. get sends one request, runs the main looper until
 * either callback fires, and returns the body or the error message. One test repeats requests and
 * expects the thread count to stay nearly flat, meaning requests reuse one queue. The other
 * expects a 404 to be reported as Network Error, and a 500 from a throwaway server as Server
 * Error.
 */
package com.teltavex.muzaffarnagar_news.utils;

import com.sun.net.httpserver.HttpServer;
import com.teltavex.muzaffarnagar_news.SiteTestBase;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.*;

public class VolleyRequestTest extends SiteTestBase {

    /** Returns {response, error label}. */
    private static String[] get(String link) {
        // A two-slot array lets the anonymous listener store results that the condition passed to
        // waitFor can read.
        String[] result = new String[2];
        // The link is relative; the API base comes from the news.site.api property, which is why
        // setting that property below redirects the request.
        new VolleyRequest().getResponse(link, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String body) {
                result[0] = body;
            }

            @Override
            public void onError(String message) {
                result[1] = message;
            }
        });
        waitFor(() -> result[0] != null || result[1] != null);
        return result;
    }

    @Test
    public void requestsShareOneQueueAndItsThreads() {
        get("categories");
        // Counted after a first request, so the queue's threads already exist; three more requests
        // must add fewer than five threads.
        int threads = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            get("categories");
        }
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void clientErrorIsNetworkErrorAndServerErrorIsServerError() throws Exception {
        // Post 99999 does not exist, so the site answers 404.
        assertEquals("Network Error", get("posts/99999")[1]);

        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"internal_error\"}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            // Points the app at the failing server; backOnline in the base class restores the
            // site's base after the test.
            System.setProperty("news.site.api", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            assertEquals("Server Error", get("posts/215")[1]);
        } finally {
            failing.stop(0);
        }
    }
}
