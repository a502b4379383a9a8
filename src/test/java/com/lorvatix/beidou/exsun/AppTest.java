/*
 * Robolectric tests of start-up and three utilities. They check that MainActivity runs under
 * BaseApplication, with its context captured and a visible action bar. They check that
 * ShellUtils.execCmd joins command output and returns exit codes, that PermissionsCheckerUtils
 * reports lacking unless every permission asked for is granted, and the format of
 * DataUtils.getTime.
 */
package com.lorvatix.beidou.exsun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.ui.activity.MainActivity;
import com.lorvatix.beidou.exsun.utils.DataUtils;
import com.lorvatix.beidou.exsun.utils.PermissionsCheckerUtils;
import com.lorvatix.beidou.exsun.utils.ShellUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void mainActivityStartsUnderTheApplicationWithItsActionBar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof BaseApplication);
        // assertSame shows that getAppContext holds the very application context object set in
        // onCreate.
        assertSame(activity.getApplicationContext(), BaseApplication.getAppContext());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    /**
     * The 60 s timeout fails the test instead of hanging if the shell blocks on a full pipe.
     */
    @Test(timeout = 60000)
    public void shellRunsCommandsAndJoinsTheirOutput() {
        // The null entry does not disturb the run, and echo's line breaks do not reach the joined
        // output, which is "ab".
        ShellUtils.CommandResult result = ShellUtils.execCmd(new String[]{"echo a", null, "echo b"}, false);
        assertEquals(0, result.result);
        assertEquals("ab", result.successMsg);
        // The shell's exit status comes back as result.
        assertEquals(3, ShellUtils.execCmd("exit 3", false).result);
        // More output than a pipe holds comes back whole, and does not stop the shell when unread.
        assertEquals(200000, ShellUtils.execCmd("head -c 200000 /dev/zero | tr '\\0' a", false).successMsg.length());
        assertEquals(0, ShellUtils.execCmd(new String[]{"head -c 200000 /dev/zero"}, false, false).result);
        // An empty command list gives result -1 and a null successMsg.
        ShellUtils.CommandResult none = ShellUtils.execCmd(new String[0], false);
        assertEquals(-1, none.result);
        assertEquals(null, none.successMsg);
    }

    @Test
    public void lacksPermissionsUntilAllAreGranted() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionsCheckerUtils checker = new PermissionsCheckerUtils(app);
        // Only CAMERA is granted, so asking for it alone passes, while adding location makes the
        // check report lacking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(checker.lacksPermissions(Manifest.permission.CAMERA));
        assertTrue(checker.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void timeIsChineseDateThenClock() {
        // A four-digit year and two-digit month and day with Chinese markers, then a no-break
        // space and a space, then hh:mm:ss.
        assertTrue(DataUtils.getTime().matches("\\d{4}年\\d{2}月\\d{2}日\u00a0 \\d{2}:\\d{2}:\\d{2}"));
    }
}
