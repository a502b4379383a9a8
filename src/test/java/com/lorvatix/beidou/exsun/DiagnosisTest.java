/*
 * Robolectric tests of BugDiagnosisActivity, the screen that shows network and permission state
 * and a storage log. The first test checks each status line's text and its right-hand icon,
 * right_icon when fine and mistake_icon when not. It then changes a permission and the network and
 * checks that pause and resume refresh the lines. The second test checks the buttons: one opens
 * the app's settings page, one toggles the log of queued records and stored stamps, and one
 * finishes the screen.
 */
package com.lorvatix.beidou.exsun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.lorvatix.beidou.exsun.ui.activity.BugDiagnosisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

    private static String line(BugDiagnosisActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(BugDiagnosisActivity screen, int id) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, and the shadow reports the
        // resource it was loaded from.
        return shadowOf(((TextView) screen.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void showsNetworkAndPermissionStateAndRefreshesOnResume() {
        // Wi-Fi and CAMERA only, so network and camera show as fine while storage and location do
        // not.
        BridgeTest.network(ConnectivityManager.TYPE_WIFI, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<BugDiagnosisActivity> controller = Robolectric.buildActivity(BugDiagnosisActivity.class).setup();
        BugDiagnosisActivity screen = controller.get();
        assertEquals("当前网络环境为WIFI网络", line(screen, R.id.tv_network));
        assertEquals(R.drawable.right_icon, icon(screen, R.id.tv_network));
        assertEquals("相机权限已打开", line(screen, R.id.tv_camera));
        assertEquals(R.drawable.right_icon, icon(screen, R.id.tv_camera));
        assertEquals("存储权限未打开", line(screen, R.id.tv_read));
        assertEquals(R.drawable.mistake_icon, icon(screen, R.id.tv_read));
        assertEquals("定位权限未打开", line(screen, R.id.tv_location));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no active network, the screen shows the not-connected line.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Pause then resume makes the screen rebuild its lines from the new state.
        controller.pause().resume();
        assertEquals("存储权限已打开", line(screen, R.id.tv_read));
        assertEquals("当前网络未连接请连接网络", line(screen, R.id.tv_network));
        assertEquals(R.drawable.mistake_icon, icon(screen, R.id.tv_network));
    }

    @Test
    public void buttonsOpenSettingsToggleTheLogAndGoBack() throws Exception {
        // Queues two records, which the log lists as k2 then k1.
        UploadTest.twoRecords("R1", "R2");
        BugDiagnosisActivity screen = Robolectric.buildActivity(BugDiagnosisActivity.class).setup().get();

        screen.findViewById(R.id.setPermission).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorvatix.beidou.exsun", settings.getDataString());

        screen.findViewById(R.id.log).performClick();
        String log = line(screen, R.id.tv_log);
        // The log shows the key count, then each key followed by " , ", then the stored values
        // starting with record R2.
        assertTrue(log.startsWith("Key-Size() : 2\nKey-List() : k2 , k1 , \nValue-List() : {\"recordHisId\":\"R2\""));
        // With no upload run, the Service, FileKey, onResponse and onFailure stamps are empty.
        assertTrue(log.contains("Service : \nFileKey : \nonResponse : \nonFailure : \n"));
        screen.findViewById(R.id.log).performClick();
        // A second click clears the log text.
        assertEquals("", line(screen, R.id.tv_log));

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
