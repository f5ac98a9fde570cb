/*
 * Drives the app's start screen by screen under Robolectric as a runnable program. main runs the
 * single test through JUnitCore and exits with 0 or 1. launch opens the launcher activity and
 * calls act repeatedly. act answers any dialog, permission request or login page on the current
 * screen, then advances the main looper until a new activity starts or the current one finishes
 * back to its caller. The fields pending and handled carry state from one act call to the next;
 * start builds and prints each screen, and screenshot renders the last one.
 */
package com.talnetec.ixvaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would: the stand-in server first, then the manifest's launcher activity in
 * Robolectric, through the app's own start (version check, disclaimer, file permission, sign-in on
 * the OP stand-in's login page, main screen). It prints each screen it reaches and, with
 * -Drobolectric.graphicsMode=NATIVE, writes a PNG of the last one (target/launch.png).
 * Where a person would act, it acts: agrees to the disclaimer, grants the permission, and on the
 * login page plays the browser's part with the account -Dlaunch.account (default zhangsan/123456).
 * Run: mvn -B -q test-compile exec:exec@launch. Not matched by Surefire's includes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Running the class through JUnitCore puts launch under the Robolectric runner, which
        // supplies the Android environment the activities need.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit code lets the build step fail whenever the launch test fails.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The server is started before the launcher activity is built, so the first requests the
        // app makes during its start have something to answer them.
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        // Follow the start: each screen the app opens next, until none opens.
        for (int step = 0; step < 10 && activity != null; step++) {
            Activity next = act(activity);
            if (next == null) {
                break;
            }
            activity = next;
        }
        screenshot(activity);
    }

    /** Does what a person does on this screen; returns the screen the app opens next, or null. */
    private Activity act(Activity activity) throws Exception {
        // The latest dialog is process-wide, so a dialog opened by an earlier screen and still
        // showing is handled here as well.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Only a dialog holding the agreement checkbox is answered; any other dialog is left
            // showing.
            View agree = dialog.findViewById(R.id.cb_agreement);
            if (agree != null) {
                System.out.println("-> agree to the user agreement");
                agree.performClick();
                dialog.findViewById(R.id.tv_agreement_continue).performClick();
                // Runs the work the two clicks posted before the permission check below.
                idle();
            }
        }
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric keeps returning the last request until a new one is made, so comparing it
        // with handled stops the same request from being granted on every later call.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != handled) {
            handled = request;
            System.out.println("-> grant " + String.join(", ", request.requestedPermissions));
            // Grants the permissions in the shadow application so later permission checks succeed,
            // then delivers the result callback itself, as the system would.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // The login page is recognised by the authorize path in the last URL the WebView was told
        // to load.
        if (web != null && shadowOf(web).getLastLoadedUrl() != null
                && shadowOf(web).getLastLoadedUrl().contains("/op/oauth/authorize")) {
            signIn(activity, web);
        }
        // Wait for what the screen starts (the welcome screen waits 1.5 s; requests run in the background).
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            // Intents with no component are skipped, since start needs a class name to build the
            // activity.
            if (forResult != null && forResult.intent.getComponent() != null) {
                Activity next = start(forResult.intent);
                if (forResult.requestCode >= 0) {
                    // pending holds the caller, the request code and the intent, in that order; a
                    // negative request code means no result is expected, so nothing is recorded.
                    pending = new Object[]{activity, forResult.requestCode, forResult.intent};
                }
                return next;
            }
            // A finishing screen that is not itself the recorded caller hands its result code and
            // intent to the caller, which becomes the current screen again.
            if (activity.isFinishing() && pending != null && pending[0] != activity) {
                Activity caller = (Activity) pending[0];
                System.out.println("-> " + activity.getClass().getSimpleName() + " returns "
                        + (shadow.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : shadow.getResultCode()));
                shadowOf(caller).receiveResult((Intent) pending[2],
                        shadow.getResultCode(), shadow.getResultIntent());
                pending = null;
                return caller;
            }
            Thread.sleep(10);
        }
        // Null when nothing started or finished during the wait; launch then stops and screenshots
        // the current screen.
        return null;
    }

    /**
     * Only one waiting caller is kept; a later start for a result replaces it.
     */
    private Object[] pending;
    /**
     * The permission request already granted, compared by identity in act.
     */
    private ShadowActivity.PermissionsRequest handled;

    /** The login page: the account form is posted as a browser would, its redirect handed to the web view. */
    private void signIn(Activity activity, WebView web) throws Exception {
        String account = System.getProperty("launch.account", "zhangsan");
        String password = System.getProperty("launch.password", "123456");
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("-> sign in on " + url + " as " + account);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so that the Location header can be read here and passed to
        // the app's WebViewClient instead of being fetched.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        byte[] form = ("account=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form);
        }
        String location = c.getHeaderField("Location");
        c.disconnect();
        // No Location header means the login page answered without redirecting, which is treated
        // as a refused sign-in.
        if (location == null) {
            throw new IllegalStateException("the login page refused " + account);
        }
        // Calls the app's WebViewClient as the WebView would on navigation, so the app's own
        // handling of the redirect address continues the sign-in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the intent names a class that is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate and resume, and visible attaches the window, so
        // print sees the full view tree.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Runs the work the lifecycle posted to the main looper before the screen is printed.
        idle();
        print(activity);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            dump(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void dump(View v, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Views without an id have View.NO_ID, which is -1, so only positive ids are looked up; an
        // id the resources cannot name prints without a name.
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Depth-first search, root included, that returns the first view of the type or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void screenshot(Activity activity) throws Exception {
        // The screenshot is taken only in native graphics mode; any other value, or none, skips
        // it.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("Screenshot:  skipped (needs -Drobolectric.graphicsMode=NATIVE)");
            return;
        }
        String out = System.getProperty("launch.png", "target/launch.png");
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480 by 800, so the image does not
        // depend on the window size Robolectric assigned.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG compression ignores the quality value; 100 is passed only because the parameter
            // is required.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot:  " + out);
    }
}
