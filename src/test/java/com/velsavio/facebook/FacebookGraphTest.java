/*
 * Points the Facebook SDK's Graph host at a local server and checks what single requests, a batch
 * and a frictionless Open Graph share send. It also checks which callback line each answer gives
 * the engine. The server records every request, so the tests can assert on the method, the path,
 * the query string and the body. Answers come back on another thread, so await() keeps playing
 * frames until the lines arrive.
 */
package com.velsavio.facebook;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareOpenGraphAction;
import com.sun.net.httpserver.HttpServer;
import com.velsavio.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The Graph API is a local server: /bad answers an error, /list an array, /empty nothing, the rest an object. */
@RunWith(RobolectricTestRunner.class)
public class FacebookGraphTest {

    /**
     * A Graph error body with code 190 and subcode 460, which the first test expects to be
     * reported as LOGIN_RECOVERABLE.
     */
    private static final String BAD = "{\"error\":{\"message\":\"Bad\",\"code\":190,\"error_subcode\":460}}";
    /**
     * Filled from the server's thread while the test thread reads it, hence the synchronized list;
     * each entry is method, URI, a space and the body.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @Before
    public void startAppAndServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = (path.endsWith("/bad") ? BAD : path.endsWith("/list") ? "[1,2]"
                    : path.endsWith("/empty") ? "" : "{\"id\":\"7\"}").getBytes(UTF_8);
            // A length of -1 sends no body, which the empty-body test relies on.
            exchange.sendResponseHeaders(path.endsWith("/bad") ? 400 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The host must be set before the SDK is initialized, and the server gets a fresh free
        // port for each test.
        FacebookSdk.setGraphApiHost("http://127.0.0.1:" + server.getAddress().getPort());
        GameHost.start();
        Manager.initFacebookSDK();
        GameHost.idle();
        // All requests after this carry access_token=abc unless a test logs out.
        LoginModule.setAccessToken(new AccessToken("abc", "42", "7", Set.of()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Plays frames until the engine has count lines that start with prefix; returns them. */
    private static List<String> await(String prefix, int count) throws InterruptedException {
        // Tries 500 rounds of a 10 ms sleep followed by a frame, about five seconds in all, before
        // failing.
        for (int i = 0; i < 500; i++) {
            List<String> lines = GameHost.engine();
            lines.removeIf(line -> !line.startsWith(prefix));
            if (lines.size() >= count) {
                return lines;
            }
            Thread.sleep(10);
            GameHost.frame();
        }
        throw new AssertionError("the engine got no " + prefix);
    }

    @Test
    public void graphRequestsAndBatchAnswerEachCallbackId() throws Exception {
        // Callback ids 1 to 3 tie each answer to its request: /list returns a JSON array, and /bad
        // returns the error body with status 400.
        GraphRequestModule.graphRequest(new GraphRequestConfig("me", new HashMap<>(Map.of("fields", "id,name")), "GET", 1));
        GraphRequestBatchConfig batch = new GraphRequestBatchConfig();
        batch.addRequest("/me/list", new HashMap<>(Map.of("n", "2")), "POST", 2);
        // The path has no leading slash, yet the next assertion shows it reaches the same
        // /v2.6/me/... form as "/me/list".
        batch.addRequest("me/bad", new HashMap<>(), "DELETE", 3);
        GraphRequestModule.graphRequestBatch(batch);
        assertEquals(List.of("nativeOnGraphRequestResponseSuccess(\"{\"id\":\"7\"}\", 1)",
                "nativeOnGraphRequestResponseSuccess(\"[1,2]\", 2)",
                "nativeOnGraphRequestResponseFailure(\"" + BAD + "\", \"LOGIN_RECOVERABLE\", 190, 460, \"Bad\", 3)"),
                await("nativeOnGraphRequestResponse", 3));
        // The entries are assumed to arrive in send order. GET parameters go in the query, with
        // the comma encoded as %2C, and POST parameters go in the body.
        assertTrue(requests.get(0).matches("GET /v2.6/me\\?.*fields=id%2Cname.* ") && requests.get(0).contains("access_token=abc"));
        assertTrue(requests.get(1).matches("POST /v2.6/me/list .*n=2.*"));
        // The DELETE request carries only the token in the query and has an empty body, hence the
        // trailing space.
        assertEquals("DELETE /v2.6/me/bad?access_token=abc ", requests.get(2));
    }

    @Test
    public void anEmptyBodyReachesTheEngineAsAnEmptyObject() throws Exception {
        // After logout, no access_token is added, as the request line below shows.
        LoginModule.logout();
        GraphRequestModule.graphRequest("empty", new HashMap<>(), "GET", 4);
        // An empty response body reaches the engine as "{}".
        assertEquals("nativeOnGraphRequestResponseSuccess(\"{}\", 4)", await("nativeOnGraphRequestResponse", 1).get(0));
        assertEquals("GET /v2.6/empty ", requests.get(0));
    }

    @Test
    public void frictionlessOpenGraphSharePostsTheAction() throws Exception {
        // With the last argument true, the action is posted to /me/<action type> with its
        // properties form-encoded instead of opening a dialog.
        ShareModule.shareOpenGraphContent(new ShareOpenGraphAction.Builder().setActionType("games.celebrate")
                .putString("game", "http://g/1").build(), "game", true);
        assertEquals("ShareModule.nativeOnSuccess()", await("ShareModule.", 1).get(0));
        assertTrue(requests.get(0).matches("POST /v2.6/me/games.celebrate .*game=http%3A%2F%2Fg%2F1.*"));
        ShareModule.shareOpenGraphContent(new ShareOpenGraphAction.Builder().setActionType("bad").build(), "game", true);
        // An action type of "bad" makes the server return the 400 error, and only its message,
        // "Bad", reaches nativeOnError.
        assertEquals("ShareModule.nativeOnError(\"Bad\")", await("ShareModule.", 2).get(1));
    }
}
