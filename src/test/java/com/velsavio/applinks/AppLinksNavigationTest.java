/*
 * Calls the private AppLinksNavigation.openAppLinkURL through reflection and checks which Intent
 * it starts. A URL that is not http opens directly with an "al_applink_data" bundle built from the
 * referer and a JSON extras string. A web URL is fetched from a local server and its App Links
 * meta tags choose an installed app, a fallback web URL, the URL itself, or nothing.
 */
package com.velsavio.applinks;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.velsavio.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLinksNavigationTest {

    /**
     * Base URL of the running server; once set, later tests reuse the same server instead of
     * starting another.
     */
    private static String web;

    /**
     * Values are not escaped, so they must not contain a double quote.
     */
    private static String meta(String property, String content) {
        return "<meta property=\"" + property + "\" content=\"" + content + "\">";
    }

    /** The web on 127.0.0.1: /r redirects to /app, the other pages carry the meta tags their names say. */
    @Before
    public void serve() throws Exception {
        // Makes AsyncTask work run inline on the calling thread; it comes before the early return
        // so that it applies to every test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (web != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /app names an iOS URL plus an Android package, class and URL; /web names an
            // uninstalled package and a web URL; /nofallback forbids falling back; other paths get
            // an empty head.
            String head = path.equals("/app")
                    ? meta("al:ios:url", "ios://x") + meta("al:android:package", "com.other")
                            + meta("al:android:class", "com.other.Open") + meta("al:android:url", "other://caf\u00e9")
                    : path.equals("/web") ? meta("al:android:package", "com.missing") + meta("al:web:url", web + "/site")
                    : path.equals("/nofallback") ? meta("al:web:should_fallback", "false") : "";
            // The page is ISO-8859-1 and labelled so, which makes the e-acute in /app's URL one
            // byte that matches only if the page is decoded with the declared charset.
            byte[] page = ("<html><head>" + head + "</head></html>").getBytes(StandardCharsets.ISO_8859_1);
            if (path.equals("/gone")) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.equals("/r")) {
                exchange.getResponseHeaders().add("Location", web + "/app");
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Requires the call to return true, runs pending work, and returns the next activity the
     * application started, or null when none was.
     */
    private static Intent open(String url, String extras, String refererURL, String refererAppName) throws Exception {
        Method method = AppLinksNavigation.class.getDeclaredMethod("openAppLinkURL", String.class, String.class, String.class, String.class);
        method.setAccessible(true);
        assertEquals(true, method.invoke(null, url, extras, refererURL, refererAppName));
        GameHost.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aUrlThatIsNotWebOpensDirectlyWithItsAppLinkData() throws Exception {
        GameHost.start();
        // The JSON extras become a Bundle: the number 2 comes back as the double 2.0, and the
        // nested team object comes back as a nested Bundle.
        Intent intent = open("soccerstars://match?id=3", "{\"code\":\"A1\",\"level\":2,\"team\":{\"name\":\"Reds\"}}", "https://ref.test", "Ref");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("soccerstars://match?id=3", intent.getDataString());
        Bundle data = intent.getBundleExtra("al_applink_data");
        assertEquals("soccerstars://match?id=3", data.getString("target_url"));
        assertEquals("https://ref.test", data.getBundle("referer_app_link").getString("url"));
        assertEquals("Ref", data.getBundle("referer_app_link").getString("app_name"));
        assertEquals("1.0", data.getString("version"));
        assertEquals("MCAppLinks Android 2.0", data.getString("user_agent"));
        Bundle extras = data.getBundle("extras");
        assertEquals("A1", extras.getString("code"));
        assertEquals(2.0, extras.getDouble("level"), 0);
        assertEquals("Reds", extras.getBundle("team").getString("name"));

        // A JSON null and malformed JSON both give an empty extras bundle. With an empty referer
        // app name, no referer_app_link entry is added even though a referer URL is given.
        for (String bad : new String[] {"null", "{bad"}) {
            data = open("soccerstars://x", bad, "https://ref.test", "").getBundleExtra("al_applink_data");
            assertFalse(data.containsKey("referer_app_link"));
            assertTrue(data.getBundle("extras").isEmpty());
        }

        // With activity checking on, only starts that resolve are recorded, so an unhandled scheme
        // yields null while the call still returns true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(open("nosuchscheme://x", "", "", ""));
    }

    @Test
    public void aWebUrlFollowsRedirectsAndOpensTheAppItsTagsNameWhenItResolves() throws Exception {
        GameHost.start();
        ComponentName app = new ComponentName("com.other", "com.other.Open");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installs the activity the /app tags name, with a VIEW filter for the "other" scheme, so
        // the tags resolve.
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("other");
        packages.addIntentFilterForActivity(app, filter);
        // /r redirects to /app, so the app is found only if the redirect is followed.
        Intent intent = open(web + "/r", "{\"code\":\"A1\"}", "", "");
        assertEquals(app, intent.getComponent());
        assertEquals("other://caf\u00e9", intent.getDataString());
        Bundle data = intent.getBundleExtra("al_applink_data");
        // target_url keeps the URL that was asked for, not the one the redirect led to.
        assertEquals(web + "/r", data.getString("target_url"));
        assertEquals("A1", data.getBundle("extras").getString("code"));
    }

    @Test
    public void otherwiseTheWebUrlOpensUnlessTheTagsForbidIt() throws Exception {
        GameHost.start();
        // com.missing is not installed, so the page's al:web:url opens instead.
        assertEquals(web + "/site", open(web + "/web", "", "", "").getDataString());
        // A page without tags, an unreachable port and a 404 all fall back to the original URL.
        assertEquals(web + "/plain", open(web + "/plain", "", "", "").getDataString());
        assertEquals("http://127.0.0.1:1/down", open("http://127.0.0.1:1/down", "", "", "").getDataString());
        assertEquals(web + "/gone", open(web + "/gone", "", "", "").getDataString());
        // should_fallback false means nothing is started.
        assertNull(open(web + "/nofallback", "", "", ""));
    }
}
