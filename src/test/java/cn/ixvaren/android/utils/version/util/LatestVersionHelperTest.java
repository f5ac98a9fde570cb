/*
 * Tests LatestVersionHelper.startCheckVersionTransaction against a version service whose answer
 * each test sets through served. setUp initialises Config with a callback that returns served and
 * names Version as the description class, and sets the application cache directory as the place
 * where a newer version is kept. A versionCode above the installed one makes the helper return
 * true and start LatestVersionActivity, carrying the description as an extra. An equal code
 * returns false and starts nothing. The tests also cover falling back to the kept version when the
 * service returns null, and a missing cache directory.
 */
package cn.ixvaren.android.utils.version.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.ixvaren.android.utils.version.IVersionDescription;
import cn.ixvaren.android.utils.version.LatestVersionActivity;
import cn.ixvaren.config.Config;
import cn.ixvaren.config.version.VersionConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class LatestVersionHelperTest {

    /**
     * A minimal description: only the version code varies, and the other getters return fixed
     * values, with a minimum supported version of 0.
     */
    public static class Version implements IVersionDescription {
        int versionCode;

        Version(int versionCode) {
            this.versionCode = versionCode;
        }

        public int getVersionCode() { return versionCode; }
        public int getSupportMinVersion() { return 0; }
        public String getUpdateMessage() { return "新版本"; }
        public String getDownloadUrl() { return "http://127.0.0.1/app.apk"; }
        public String getBrowserDownloadUrl() { return "http://127.0.0.1/"; }
    }

    /**
     * The callback reads this field on every check, so assigning it between two calls changes what
     * the service answers.
     */
    private IVersionDescription served;
    private Activity activity;
    private File cacheDir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        cacheDir = app.getCacheDir();
        // Config is set up again before each test, so the callback is bound to this test
        // instance's served field.
        Config.init(app).initVersionConfiguration(new VersionConfiguration.Builder(0, "app",
                new VersionConfiguration.LatestVersionServiceCallback() {
                    public IVersionDescription getLatestVersion() { return served; }
                    public void onForcibleCloseApp() { }
                    public Class<? extends IVersionDescription> getVersionDescriptionImpClass() { return Version.class; }
                }).setCacheDir(cacheDir).build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void newerVersionStartsUpdateScreenAndIsKept() {
        served = new Version(2); // the manifest's versionCode is 1
        assertTrue(LatestVersionHelper.startCheckVersionTransaction(activity));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LatestVersionActivity.class.getName(), started.getComponent().getClassName());
        // The version_description extra holds the served description; its code of 2 shows that it
        // is the one just served.
        assertEquals(2, ((IVersionDescription) started.getSerializableExtra("version_description")).getVersionCode());
        // The newer version is kept as version.txt under the configured cache directory.
        assertTrue(new File(cacheDir, "version.txt").isFile());

        // the service doesn't answer: the kept version still asks for the update
        served = null;
        assertTrue(LatestVersionHelper.startCheckVersionTransaction(activity));
    }

    @Test
    public void newerVersionStartsUpdateScreenWhenItCannotBeKept() {
        // the cache directory is not there yet, so the version can't be kept
        assertTrue(cacheDir.delete());
        served = new Version(2);
        assertTrue(LatestVersionHelper.startCheckVersionTransaction(activity));
    }

    @Test
    public void installedVersionStartsNothing() {
        // A code of 1 equals the installed versionCode, so it does not count as newer.
        served = new Version(1);
        assertFalse(LatestVersionHelper.startCheckVersionTransaction(activity));
        // null means that no activity was started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
