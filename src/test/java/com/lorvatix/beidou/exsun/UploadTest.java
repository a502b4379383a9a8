/*
 * Drives the upload flow end to end in Robolectric against a local UploadServerStub, which each
 * test starts on a fresh temporary folder and points GlobUrls.UPLOAD_URL at. Records enter through
 * JSAndAndroidUtils.PictureUpload the way the web page hands them over, and the token arrives
 * through getSettingInfos. UploadPictureService is then run from the intent a caller would start,
 * and the test polls until the service stops itself. The assertions read what arrived on disk
 * under each RecordHisId folder, what remains in KeyList, the log entries kept in storage, and
 * what PictureUploadActivity shows and which service intent it starts.
 */
package com.lorvatix.beidou.exsun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.base.RxBus;
import com.lorvatix.beidou.exsun.config.GlobUrls;
import com.lorvatix.beidou.exsun.other.mService.UploadPictureService;
import com.lorvatix.beidou.exsun.stub.UploadServerStub;
import com.lorvatix.beidou.exsun.ui.activity.MainActivity;
import com.lorvatix.beidou.exsun.ui.activity.PictureUploadActivity;
import com.lorvatix.beidou.exsun.utils.JSAndAndroidUtils;
import com.lorvatix.beidou.exsun.utils.PreferenceUtils;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * JUnit creates this folder before each test and deletes it after; the server writes each
     * accepted upload beneath it.
     */
    @Rule
    public TemporaryFolder received = new TemporaryFolder();
    private UploadServerStub server;

    @Before
    public void startServer() throws Exception {
        // A new server is started for each test on a port the system picks, so the URL has to be
        // set again every time.
        server = new UploadServerStub(received.getRoot());
        GlobUrls.UPLOAD_URL = server.url();
    }

    @After
    public void stopServer() {
        // Frees the port and ends the server thread once the test is done.
        server.stop();
    }

    /** Two records handed over by the page on Wi-Fi: KeyList is [k2, k1]. */
    static void twoRecords(String first, String second) throws Exception {
        BridgeTest.network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A record built from an id such as R2 is later seen with vehicle VR2, device DR2,
        // RecordHisId R2 and file R2.zip, as the assertions below expect.
        new JSAndAndroidUtils().PictureUpload("k1", BridgeTest.record(first), "camera", page);
        new JSAndAndroidUtils().PictureUpload("k2", BridgeTest.record(second), "camera", page);
        // Discards any services started while the records were handed over, so later
        // getNextStartedService calls see only what the screen starts.
        shadowOf(page).clearStartedServices();
    }

    static void settings(String token) {
        // Sends the given token with autoUpload fixed to true.
        new JSAndAndroidUtils().getSettingInfos("$settings", "{\"token\":\"" + token + "\",\"autoUpload\":true}");
    }

    /** Runs the service as the intent starts it, until it stops itself. */
    static void runService(Intent intent) throws Exception {
        // Creates the service and delivers one start command with the intent. The upload runs off
        // the test thread, which is why the loop below polls.
        UploadPictureService service = Robolectric.buildService(UploadPictureService.class, intent).create().startCommand(0, 1).get();
        // Polls every 50 ms for up to 200 tries, about 10 seconds, until the service has called
        // stopSelf.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Runs the tasks posted to the main looper while the service worked, so their effects are
        // visible to the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> keyList() {
        return SpUtil.getList(BaseApplication.getAppContext(), "KeyList");
    }

    @Test
    public void backgroundServiceSendsEveryRecordToTheServer() throws Exception {
        twoRecords("R1", "R2");
        settings("t1");
        // With isBackstage true, the service is expected to go through every stored record in a
        // single run.
        runService(new Intent(BaseApplication.getAppContext(), UploadPictureService.class).putExtra("isBackstage", true));

        assertTrue(new File(received.getRoot(), "R1/R1.zip").isFile());
        assertTrue(new File(received.getRoot(), "R2/R2.zip").isFile());
        List<String> fields = Files.readAllLines(new File(received.getRoot(), "R2/fields.txt").toPath());
        // fields.txt holds the text parts as name=value lines; the upload for R2 must carry these
        // four.
        assertTrue(fields.containsAll(Arrays.asList("ServiceNum=S1", "ConstructId=C1", "VehicleNo=VR2", "RecordHisId=R2")));
        // Each success removes its key, so KeyList ends up empty rather than null.
        assertTrue(keyList().isEmpty());
        // KeyList was [k2, k1], so k1 is sent last and the last onresponse entry ends with it.
        assertTrue(StorageUtils.searchValue("onresponse").endsWith(" k1"));
        assertFalse(StorageUtils.searchValue("startservice").isEmpty());
        assertTrue(StorageUtils.searchValue("fileModelStr").contains("R1.zip"));
    }

    @Test
    public void aRefusedRecordMovesToTheEndAndIsTriedOncePerStart() throws Exception {
        // The second record has an empty id, so the stub refuses it for lacking a RecordHisId.
        twoRecords("R1", "");
        settings("t1");
        runService(new Intent(BaseApplication.getAppContext(), UploadPictureService.class).putExtra("isBackstage", true));

        // k1 succeeded and was removed; the refused k2 stays, even though the run ended on its
        // own.
        assertEquals(Arrays.asList("k2"), keyList());
        assertTrue(new File(received.getRoot(), "R1/R1.zip").isFile());
        // The failure entry holds the key followed by the msg text from the server's answer.
        assertTrue(StorageUtils.searchValue("onfailure").contains("k2 access_token, file and RecordHisId are required"));
    }

    @Test
    public void screenUploadsOneRecordAtATimeWithProgress() throws Exception {
        twoRecords("R1", "R2");
        settings("t1");
        // Opening the screen on Wi-Fi with records waiting is expected to start the upload by
        // itself, hence the hidden button and the started service checked below.
        PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
        TextView vehicle = screen.findViewById(R.id.vehicle_num);
        // The header shows the newest record, k2, built from R2.
        assertEquals("车牌号：VR2", vehicle.getText().toString());
        assertEquals("设备号：DR2", ((TextView) screen.findViewById(R.id.device_num)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_picture_upload)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_start_upload).getVisibility());
        ImageView thumbnail = screen.findViewById(R.id.iv_pic);
        // Makes up to 100 tries, each sleeping 50 ms of real time and advancing the main looper by
        // 250 ms, until the thumbnail has a drawable.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            // Picasso batches its results on a delay of the Android clock
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(thumbnail.getDrawable());
        Intent started = shadowOf(screen).getNextStartedService();
        // The extra is read with true as the default, so a missing isBackstage would fail this
        // check; the screen asks for a foreground run.
        assertFalse(started.getBooleanExtra("isBackstage", true));

        // Clears earlier log output so the progress search below sees only this run.
        ShadowLog.clear();
        runService(started);
        // This foreground run sends only the newest record, k2, and logs full progress for it.
        assertTrue(ShadowLog.getLogsForTag("UploadPicturePrint").stream().anyMatch(l -> l.msg.equals("progress---100")));
        // Only k1 is left, and the header moves on to its vehicle, VR1.
        assertEquals(Arrays.asList("k1"), keyList());
        assertEquals("车牌号：VR1", vehicle.getText().toString());

        // The screen starts the next run after a success. Uploading k1 empties the list, so the
        // upload area hides and a toast says nothing is left.
        runService(shadowOf(screen).getNextStartedService());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_upload).getVisibility());
        assertEquals("当前没有可上传照片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewestRecordMissingAtOpeningIsShownAfterTheNextSuccess() throws Exception {
        twoRecords("R1", "R2");
        // Removes the value stored under k2 before the screen opens.
        PreferenceUtils.getInstance().removeKey("k2");
        PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
        // New JSON is stored under k2 after the screen has opened.
        StorageUtils.add("k2", BridgeTest.record("R3"));
        // An upload_success event for k0, a key that is not in KeyList, is expected to make the
        // screen reload the newest record, now R3, while the list keeps two rows.
        RxBus.getInstance().post("upload_success", "k0");
        // Runs the pending main-looper work before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("车牌号：VR3", ((TextView) screen.findViewById(R.id.vehicle_num)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_picture_upload)).getAdapter().getCount());
    }

    @Test
    public void onMobileTheButtonStartsTheUpload() throws Exception {
        twoRecords("R1", "R2");
        // Switches to mobile LTE after the records are stored and before the screen opens.
        BridgeTest.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
        View button = screen.findViewById(R.id.bt_start_upload);
        // On mobile the screen waits for the user: the button is shown and no service has been
        // started yet.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(null, shadowOf(screen).getNextStartedService());
        button.performClick();
        Intent started = shadowOf(screen).getNextStartedService();
        // The click starts the service with isBackstage set explicitly to false, so the test
        // checks both that the extra is present and its value.
        assertTrue(started.hasExtra("isBackstage"));
        assertFalse(started.getBooleanExtra("isBackstage", true));
    }

    @Test
    public void withNoRecordsTheScreenSaysSo() {
        PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_upload).getVisibility());
        // With no records at all, the upload area is hidden and the toast text differs from the
        // one shown after the last upload finishes.
        assertEquals("当前无照片上传", BridgeTest.toastText());
    }
}
