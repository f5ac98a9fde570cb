package com.talnetec.ixvaren.ui.home.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.util.ui.WebActivity;
import com.talnetec.ixvaren.util.ui.WebAppActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * For the tests of the campus web apps: the user opens the app from the App tab's grid and taps a
 * link of its page, which calls the app's page bridge ("nativePageListener") as the page's script does.
 */
public final class CampusWebApps {

    private CampusWebApps() {
    }

    public static WebAppActivity open(StubServer server, int appId, String name) throws Exception {
        server.store.byId("apps", appId).addProperty("is_default", 1);
        Intent intent = AppTabTest.openHomeApp(server, name);
        assertEquals(WebAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
    }

    /** The arguments of the bridge call behind the page's link with that text */
    public static String[] link(WebAppActivity page, String text) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("nativePageListener\\.\\w+\\(([^)]*)\\)\">" + Pattern.quote(text) + "<").matcher(html);
        if (!m.find()) {
            throw new AssertionError("no link " + text + " in " + html);
        }
        return m.group(1).replace("'", "").split(",");
    }

    public static WebActivity.WebAppInterface bridge(WebAppActivity page) {
        return (WebActivity.WebAppInterface) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("nativePageListener");
    }
}
