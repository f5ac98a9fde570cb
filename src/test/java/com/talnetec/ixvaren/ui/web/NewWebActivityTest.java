/*
 * Robolectric tests drive NewWebActivity's JavaScript bridge directly: they fetch the object
 * registered as "nativePageListener" on the DWebView shadow and invoke its methods by reflection
 * through call. Before each test, setUp resets the stub server, signs in a user and gives the app
 * a fresh LocationService. One test checks that getUserInfo returns the token and the saved
 * password for a page of the stub server, and null once the view has loaded another site. The
 * other sends a simulated GPS fix and a BLE advertisement, checks the javascript: callbacks loaded
 * into the view, then checks the activities started for messages and face detection.
 */
package com.talnetec.ixvaren.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.facelogin.ui.FaceDetectActivity;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.ixvaren.util.location.LocationService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import wendu.dsbridge.DWebView;

/** P10: a page in the OP web screen calls location, beacons, face detection and messages. */
@RunWith(RobolectricTestRunner.class)
public class NewWebActivityTest {

    /**
     * Set by each setUp; its base() prefixes every page URL the tests open.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
        // the Baidu client is process-wide: bind a new one to this test's application
        java.lang.reflect.Field client = LocationService.class.getDeclaredField("client");
        client.setAccessible(true);
        // Field.set ignores the first null (the target object) because client is static; the
        // second null is the value stored.
        client.set(null, null);
        ((App) App.getAppContext()).locationService = new LocationService(App.getAppContext());
    }

    /**
     * Takes the first public method, inherited ones included, whose name and argument count match;
     * overloads are not told apart by type. Returns null for void methods and throws
     * NoSuchMethodException when nothing matches.
     */
    private static Object call(Object js, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Lets invoke reach the method even if the bridge object's class is not itself
                // public.
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void onlyPagesOfTheAppsServerGetTheTokenAndPassword() throws Exception {
        // Saved before the activity is built, so the bridge reads it from the local cache rather
        // than from the current user.
        AppLocalCache.savePassword("123456"); // as the sign-in screen keeps it
        NewWebActivity act = Robolectric.buildActivity(NewWebActivity.class,
                new Intent().putExtra("url", server.base() + "talnetec/webscan/page")).setup().get();
        DWebView web = (DWebView) act.findViewById(com.talnetec.ixvaren.R.id.webview);
        Object js = shadowOf(web).getJavascriptInterface("nativePageListener");

        String user = (String) call(js, "getUserInfo");
        // The JSON itself is the failure message, so a failed check prints what the page received.
        assertTrue(user, user.contains("\"password\":\"123456\"") && user.contains("\"access_token\":\"" + AppLocalCache.getToken()));
        // the signed-in user the app keeps is left as it was
        assertNull(App.getCurrentUser().getPassword());
        // a link of the page leads to another site
        call(js, "consultOnline", "{\"open_type\":0,\"web_url\":\"http://www.example.com/\"}");
        // The page is loaded asynchronously, so the test waits for the external URL before asking
        // for credentials again.
        TestSupport.waitFor(() -> "http://www.example.com/".equals(shadowOf(web).getLastLoadedUrl()));
        assertNull(call(js, "getUserInfo"));
        assertNull(call(js, "getPassword"));
    }

    @Test
    public void thePageCallsLocationBeaconsFaceAndMessages() throws Exception {
        // Permissions and the GPS provider are set before the activity is built, so getLocation
        // finds both already available.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NewWebActivity act = Robolectric.buildActivity(NewWebActivity.class,
                new Intent().putExtra("url", server.base() + "talnetec/webscan/page")).setup().get();
        DWebView web = (DWebView) act.findViewById(com.talnetec.ixvaren.R.id.webview);
        Object js = shadowOf(web).getJavascriptInterface("nativePageListener");

        // The argument is the callback name: the fix arrives later as a javascript:onLocation(...)
        // URL loaded into the view.
        assertTrue((Boolean) call(js, "getLocation", "onLocation"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.25);
        shadowOf(lm).simulateLocation(here);
        // String.valueOf turns a missing URL into "null", so startsWith never meets a null.
        TestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onLocation("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("30.5"));

        // an iBeacon (UUID ...0001, major 7, minor 9) in range is reported to the page
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        call(js, "startScanBluetooth", "onBeacons", "");
        byte[] adv = new byte[30];
        adv[0] = 0x1a;
        adv[1] = (byte) 0xff;
        adv[2] = 0x4c;
        adv[4] = 0x02;
        adv[5] = 0x15;
        adv[21] = 0x01;
        adv[23] = 0x07;
        adv[25] = 0x09;
        adv[26] = (byte) 0xc5;
        // Each callback that startScanBluetooth registered receives the same result, with an RSSI
        // of -60 and a timestamp of 0.
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                    ScanRecord.parseFromBytes(adv), -60, 0));
        }
        // Advances the main looper's clock by two seconds, so a delayed report to the page runs
        // before the last URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String beacons = shadowOf(web).getLastLoadedUrl();
        assertTrue(beacons, beacons.startsWith("javascript:onBeacons(") && beacons.contains("00:11:22:33:44:55"));
        call(js, "stopScanBluetooth");

        call(js, "createPLMessage", "2");
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(PersonalLetterListActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        call(js, "openFaceDetect", "onFace");
        assertEquals(FaceDetectActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
