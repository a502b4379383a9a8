/*
 * Walks through the app end to end as a Robolectric test. It starts a local upload server stub
 * that writes into a temp folder, points UPLOAD_URL at it, sets Wi-Fi and launches MainActivity.
 * It then acts as the page: it saves settings, hands over a photo record, runs the started upload
 * service, and opens the upload and diagnosis screens. It prints what each step left behind rather
 * than asserting.
 */
package com.lorvatix.beidou.exsun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lorvatix.beidou.exsun.config.GlobUrls;
import com.lorvatix.beidou.exsun.stub.UploadServerStub;
import com.lorvatix.beidou.exsun.ui.activity.BugDiagnosisActivity;
import com.lorvatix.beidou.exsun.ui.activity.MainActivity;
import com.lorvatix.beidou.exsun.ui.activity.PictureUploadActivity;
import com.lorvatix.beidou.exsun.utils.JSAndAndroidUtils;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start: launches MainActivity and plays the web pages' part, calling the bridge as a
 * page would, with the upload server's stand-in on a free local port. Run: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        File serverFolder = Files.createTempDirectory("upload-server").toFile();
        UploadServerStub server = new UploadServerStub(serverFolder);
        // Set before the service runs, since each upload reads UPLOAD_URL when it builds its
        // Retrofit client.
        GlobUrls.UPLOAD_URL = server.url();
        BridgeTest.network(ConnectivityManager.TYPE_WIFI, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("1. App started: " + main.getApplication().getClass().getSimpleName()
                + ", main window titled '" + main.getSupportActionBar().getTitle() + "'");

        JSAndAndroidUtils page = new JSAndAndroidUtils();
        // Saves a token and autoUpload true, which step 2 reads back through GlobUrls.TOKEN_CHANGE
        // and StorageUtils.getIsUpload.
        page.getSettingInfos("$settings", "{\"token\":\"demo-token\",\"autoUpload\":true}");
        System.out.println("2. Settings saved: token " + GlobUrls.TOKEN_CHANGE + ", auto upload " + StorageUtils.getIsUpload());

        // Uses the same record builder as BridgeTest with id R100, so the zip is R100.zip.
        page.PictureUpload("record-1", BridgeTest.record("R100"), "camera", main);
        System.out.println("3. Photo record handed over: zip " + StorageUtils.getUploadPictureModel(0).getZipFile()
                + ", KeyList " + SpUtil.getList(main, "KeyList"));
        // The intent PictureUpload started, on Wi-Fi and in background mode.
        Intent service = shadowOf(main).getNextStartedService();
        System.out.println("   Upload service started with isBackstage " + service.getBooleanExtra("isBackstage", false));
        // Runs the service on that intent so the zip actually reaches the server.
        UploadTest.runService(service);
        // Lists what the server stored under R100 and the KeyList left after the upload.
        System.out.println("   Server received " + String.join(", ", new File(serverFolder, "R100").list())
                + "; KeyList now " + SpUtil.getList(main, "KeyList"));

        // Opening the upload screen shows a toast, read back through toastText.
        Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
        System.out.println("4. Upload screen opened: toast '" + BridgeTest.toastText() + "'");

        BugDiagnosisActivity diagnosis = Robolectric.buildActivity(BugDiagnosisActivity.class).setup().get();
        diagnosis.findViewById(R.id.log).performClick();
        System.out.println("5. Diagnosis screen:");
        // Prints the network, storage, camera and location lines and the log opened by the click
        // above.
        for (int id : new int[]{R.id.tv_network, R.id.tv_read, R.id.tv_camera, R.id.tv_location, R.id.tv_log}) {
            System.out.println("   " + ((TextView) diagnosis.findViewById(id)).getText());
        }
        // Stops the server to free its port.
        server.stop();
    }
}
