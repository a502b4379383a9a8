/*
 * Robolectric tests of the page-to-app bridge JSAndAndroidUtils on emulated external storage.
 * Helpers write JPEG photos with ImageIO, set the active network, read the newest toast and build
 * a two-photo record. The tests check compression to a tenth and the PictureUpload path: scaled
 * copies under SGB/img, a zip under SGB/upload, the key queued in KeyList, and the service started
 * in background mode only on Wi-Fi. They also check that a photo with no path is skipped, that a
 * record id leaving the SGB folders stops the job, and the permission, upgrade-check and log
 * calls.
 */
package com.lorvatix.beidou.exsun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.other.mService.UploadPictureService;
import com.lorvatix.beidou.exsun.ui.activity.MainActivity;
import com.lorvatix.beidou.exsun.utils.JSAndAndroidUtils;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;
import com.tencent.bugly.Bugly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Writes a black width by height JPEG into dir, creating dir first, and returns the file.
     */
    static File photo(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void compressPictureScalesToATenth() throws Exception {
        // The input is 400 by 300, and a tenth of that is 40 by 30.
        File src = photo(Environment.getExternalStorageDirectory(), "big.jpg", 400, 300);
        File out = new File(Environment.getExternalStorageDirectory(), "out");
        assertTrue(JSAndAndroidUtils.compressPicture(src.getPath(), out.getPath(), "small.jpg"));
        BufferedImage small = ImageIO.read(new File(out, "small.jpg"));
        assertEquals(40, small.getWidth());
        assertEquals(30, small.getHeight());
    }

    /**
     * Sets a connected active network of the given type and subtype, such as TYPE_WIFI with 0 or
     * TYPE_MOBILE with LTE; other test classes use it too.
     */
    static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** The text of the newest toast; utilcode's toasts carry it in their own view. */
    static String toastText() {
        // Runs pending main-looper tasks so a posted toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /** A record of two photos under the app's own path, as the page sends it. */
    static String record(String recordHisId) throws Exception {
        // The photos go in a folder named after the package, under the app's external files
        // directory.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "com.lorvatix.beidou.exsun");
        // The 3000 by 2000 and 1600 by 1200 sizes let the scaled copies be checked.
        File p1 = photo(dir, "p1.jpg", 3000, 2000);
        File p2 = photo(dir, "p2.jpg", 1600, 1200);
        // thumbKid ids a and b become the photos' names in the zip; vehicleNo and deviceNo are
        // built from the id, and zipFile is null so PictureUpload fills it.
        return "{\"recordHisId\":\"" + recordHisId + "\",\"serviceNum\":\"S1\",\"constructId\":\"C1\",\"vehicleNo\":\"V" + recordHisId
                + "\",\"deviceNo\":\"D" + recordHisId + "\",\"thumbnail\":\"" + p1 + "\",\"thumbImg\":[\"" + p1 + "\",\"" + p2 + "\"],"
                + "\"thumbKid\":[\"a\",\"b\"],\"zipFile\":null}";
    }

    @Test
    public void pictureUploadZipsStoresAndStartsTheServiceOnWifi() throws Exception {
        // Wi-Fi, so the upload service is started at once.
        network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new JSAndAndroidUtils().PictureUpload("key1", record("R1"), "camera", activity);

        // The zip is named after recordHisId and sits under SGB/upload on external storage.
        File zip = new File(Environment.getExternalStorageDirectory(), "SGB/upload/R1.zip");
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) names.add(entry.getName());
        }
        // Sorted so the check does not depend on the zip's entry order.
        Collections.sort(names);
        // Entries are serviceNum/thumbKid.jpg.
        assertEquals(Arrays.asList("S1/a.jpg", "S1/b.jpg"), names);
        BufferedImage scaled = ImageIO.read(new File(Environment.getExternalStorageDirectory(), "SGB/img/R1/S1/a.jpg"));
        // The 3000 by 2000 photo became 1200 by 800, a factor of 0.4 that keeps the 3:2 shape.
        assertEquals(1200, scaled.getWidth());
        assertEquals(800, scaled.getHeight());
        assertEquals("key1", SpUtil.getList(activity, "KeyList").get(0));
        // Record 0 is the stored record, which now carries the zip's path.
        assertEquals(zip.getPath(), StorageUtils.getUploadPictureModel(0).getZipFile());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(UploadPictureService.class.getName(), started.getComponent().getClassName());
        // A service started from the bridge runs in background mode.
        assertTrue(started.getBooleanExtra("isBackstage", false));
    }

    @Test
    public void onMobileWithWifiOnlyUploadItToastsAndWaits() throws Exception {
        // On mobile data the bridge shows the NETWORK_MONET_OPEN toast and starts no service, yet
        // the key is still queued.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new JSAndAndroidUtils().PictureUpload("key1", record("R1"), "camera", activity);
        assertEquals(activity.getString(R.string.NETWORK_MONET_OPEN), toastText());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals("key1", SpUtil.getList(activity, "KeyList").get(0));
    }

    @Test
    public void aPhotoWithNoPathIsLeftOutAndTheRestIsZippedAndStored() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The regex blanks p2's path in thumbImg, leaving only photo a to zip.
        new JSAndAndroidUtils().PictureUpload("key2", record("R2").replaceAll("\"[^\"]*p2.jpg\"", "\"\""), "camera", activity);
        try (ZipFile zipFile = new ZipFile(new File(Environment.getExternalStorageDirectory(), "SGB/upload/R2.zip"))) {
            // The blank path is skipped rather than ending the job, so one entry remains.
            assertEquals(1, zipFile.size());
            assertEquals("S1/a.jpg", zipFile.entries().nextElement().getName());
        }
        assertEquals("key2", SpUtil.getList(activity, "KeyList").get(0));
    }

    @Test
    public void aRecordLeavingTheSgbFoldersStopsTheJob() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A recordHisId of "../../R1" would point both folders outside SGB.
        new JSAndAndroidUtils().PictureUpload("key1", record("../../R1"), "camera", activity);
        // Nothing is queued, no SGB folder is made and no service is started.
        assertNull(SpUtil.getList(activity, "KeyList"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SGB").exists());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void openPermissionsAsksOnlyForWhatIsLacking() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With CAMERA granted, the request must list storage and location in PERMISSIONS order.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        new JSAndAndroidUtils().openPermissions(activity);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grants apply to the whole application, so the second activity sees all three
        // permissions.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        new JSAndAndroidUtils().openPermissions(granted);
        // When nothing is lacking, no request is made at all.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void upgradeCheckRunsOnTheBuglyClientOfTheApplication() {
        // Bugly was initialised with the application in BaseApplication.onCreate.
        assertTrue(Bugly.applicationContext instanceof BaseApplication);
        // Passes as long as the update check runs without throwing.
        new JSAndAndroidUtils().checkUpdata();
    }

    @Test
    public void etLogWritesOneLineUnlessEmpty() {
        // An empty message logs nothing under UploadPicturePrint.
        new JSAndAndroidUtils().etLog("");
        assertTrue(ShadowLog.getLogsForTag("UploadPicturePrint").isEmpty());
        new JSAndAndroidUtils().etLog("page ready");
        assertEquals("JS请求日志 : ---page ready", ShadowLog.getLogsForTag("UploadPicturePrint").get(0).msg);
    }
}
