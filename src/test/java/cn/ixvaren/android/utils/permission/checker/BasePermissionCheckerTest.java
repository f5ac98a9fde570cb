/*
 * Tests the storage permission checker on a Robolectric activity for both storage permissions.
 * check() either returns true when both are already held, or asks for them under a request id kept
 * in requestId. onRequestPermissionsResult then turns the answer into a callback. setUp gives each
 * test a fresh activity and checker, and logs every callback into calls as "granted;" or "denied;"
 * tokens, so a test can assert their exact order. A result has to come after check(), because its
 * request code is matched against the id check() chose.
 */
package cn.ixvaren.android.utils.permission.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePermissionCheckerTest {
    /**
     * Order matters: each result array below gives one grant code per entry, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Short aliases keep the two-entry result arrays readable.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;

    private Activity activity;
    private FileSystemPermissionChecker checker;
    /**
     * JUnit makes a new instance per test, so the log starts empty in every test.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        checker = new FileSystemPermissionChecker(activity);
        checker.setCallback(new BasePermissionChecker.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                calls.append("granted;");
            }

            @Override
            public void onPermissionDenied() {
                calls.append("denied;");
            }
        });
    }

    @Test
    public void check_heldPermissionsNeedNoRequest() {
        Shadows.shadowOf(activity).grantPermissions(STORAGE);
        assertTrue(checker.check());
        // requestId keeps its initial 0 when nothing had to be requested.
        assertEquals(0, checker.requestId);
    }

    @Test
    public void check_missingPermissionRequestsUnderFreshId() {
        assertFalse(checker.check());
        // Robolectric's shadow records the latest requestPermissions call, including its request
        // code.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(checker.requestId, request.requestCode);
        // The test requires the id to be positive and to fit in 16 bits.
        assertTrue(request.requestCode > 0 && request.requestCode <= 0xFFFF);
        int first = checker.requestId;
        checker.check();
        // A second check draws a new id instead of reusing the first.
        assertNotEquals(first, checker.requestId);
    }

    @Test
    public void result_grantDenyAndForeignRequest() {
        checker.check();
        int id = checker.requestId;

        // The code id + 1 belongs to no request of this checker, so even a full grant must produce
        // no callback.
        checker.onRequestPermissionsResult(id + 1, STORAGE, new int[]{G, G});
        // Empty arrays are the framework's way of reporting a cancelled request, so no callback is
        // expected.
        checker.onRequestPermissionsResult(id, new String[0], new int[0]);
        assertEquals("", calls.toString());

        // One denied entry out of two is enough for denied; the full grant that follows logs
        // granted, giving "denied;granted;".
        checker.onRequestPermissionsResult(id, STORAGE, new int[]{G, D});
        checker.onRequestPermissionsResult(id, STORAGE, new int[]{G, G});
        assertEquals("denied;granted;", calls.toString());
    }

    @Test
    public void result_denialShowsHiddenDialogFirstAndGrantClosesIt() {
        Dialog dialog = new Dialog(activity);
        checker.setCustomDialog(dialog);
        checker.check();
        int id = checker.requestId;

        // With a custom dialog set, the first denial shows the dialog and holds back the callback.
        checker.onRequestPermissionsResult(id, STORAGE, new int[]{D, G});
        assertTrue(dialog.isShowing());
        assertEquals("", calls.toString());

        // A second denial while the dialog is up reports denied.
        checker.onRequestPermissionsResult(id, STORAGE, new int[]{D, D});
        assertEquals("denied;", calls.toString());

        checker.onRequestPermissionsResult(id, STORAGE, new int[]{G, G});
        assertEquals("denied;granted;", calls.toString());
        // A full grant both calls back and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
