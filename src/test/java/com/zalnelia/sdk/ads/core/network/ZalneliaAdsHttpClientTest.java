/*
 * Runs the SDK's HTTP client against a local JDK HttpServer whose single handler answers each
 * request with the status code named by its path. This checks how responses with no body are
 * reported: 204 counts as a success with an empty body, and 500 keeps its code.
 */
package com.zalnelia.sdk.ads.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/** The HTTP answers every ad job's requests rest on: codes other than 200 and empty bodies. */
@RunWith(RobolectricTestRunner.class)
public class ZalneliaAdsHttpClientTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back in the test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /204 answers "No Content", /500 an error with no body
        server.createContext("/", exchange -> {
            // For example, the path "/204" gives status 204, and a length of -1 sends no body at
            // all.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }

    @Test
    public void noContentIsASuccessAndAnEmptyErrorKeepsItsCode() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        ZalneliaAdsHttpClient.Response noContent = new ZalneliaAdsHttpClient().makeRequestCall(base + "204");
        assertTrue(noContent.isSuccessful());
        assertEquals("", noContent.getResponse());

        assertEquals(500, new ZalneliaAdsHttpClient().makeRequestCall(base + "500").getResponseCode());
    }
}
