/*
 * Uploads queued photo records one at a time. onStartCommand reads the record keys from "KeyList"
 * and sets a budget of tries: every key in background mode, one otherwise. uploadNext takes the
 * head key, loads its JSON record and posts the zip plus four text fields as a multipart request
 * through Retrofit. Each callback starts the next uploadNext, so a new upload begins only after
 * the previous one answers. Success deletes the key and posts it on RxBus under "upload_success";
 * failure calls abandonKey and goes on. The service stops itself when the budget or the list runs
 * out.
 */
package com.lorvatix.beidou.exsun.other.mService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.base.RxBus;
import com.lorvatix.beidou.exsun.config.GlobUrls;
import com.lorvatix.beidou.exsun.models.BaseModel;
import com.lorvatix.beidou.exsun.models.UploadPictureModel;
import com.lorvatix.beidou.exsun.ui.activity.PictureUploadActivity;
import com.lorvatix.beidou.exsun.utils.DataUtils;
import com.lorvatix.beidou.exsun.utils.HttpUtils;
import com.lorvatix.beidou.exsun.utils.PreferenceUtils;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 照片上传服务: sends the newest record (KeyList head). In the background (isBackstage true) it
 * goes on through the records, each at most once per start; for the upload screen it sends one
 * and reports progress to PictureUploadActivity.mHandler.
 */
public class UploadPictureService extends Service {
    /**
     * Set per start command; false sends progress messages to the upload screen.
     */
    private boolean isBackstage;
    /** Records still to try in this start. */
    private int remaining;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as not in the background.
        isBackstage = intent != null && intent.getBooleanExtra("isBackstage", false);
        StorageUtils.add("startservice", DataUtils.getTime());
        List<String> keyList = SpUtil.getList(BaseApplication.getAppContext(), "KeyList");
        // Example: three keys in background give 3 tries, the upload screen gets 1, and no stored
        // list gives 0, so the first uploadNext stops the service.
        remaining = keyList == null ? 0 : isBackstage ? keyList.size() : 1;
        uploadNext();
        // If the process is killed, the system does not restart the service until a new start
        // command arrives.
        return START_NOT_STICKY;
    }

    private void uploadNext() {
        // Read again on every call because the callbacks change the list between uploads.
        List<String> keyList = SpUtil.getList(BaseApplication.getAppContext(), "KeyList");
        // Post-decrement: the test uses the old value, so remaining 1 allows exactly one more
        // upload, and the next call sees 0 and stops.
        if (remaining-- <= 0 || keyList == null || keyList.isEmpty()) {
            stopSelf();
            return;
        }
        // The head is taken every time, so the next record depends on how delKeyValue or
        // abandonKey left the list.
        final String key = keyList.get(0);
        String modelStr = StorageUtils.searchValue(key);
        StorageUtils.add("fileModelStr", modelStr);
        UploadPictureModel model = StorageUtils.getModel(modelStr, UploadPictureModel.class);
        // Uses the zip path written into the record when it was zipped.
        File file = new File(model.getZipFile());
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), progressBody(file));
        // This is the saved settings token, or null when none is saved.
        String token = PreferenceUtils.getInstance().getSettingStr("token", null);
        // Sends the zip, then service number, construct id, vehicle number and record id as text
        // parts.
        HttpUtils.getInstance().getRetrofit(GlobUrls.UPLOAD_URL, token).create(HttpUtils.HttpInterface.class)
                .updataPicture(part, text(model.getServiceNum()), text(model.getConstructId()),
                        text(model.getVehicleNo()), text(model.getRecordHisId()))
                .enqueue(new Callback<BaseModel>() {
                    @Override
                    public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                        // Retrofit gives a null body for a non-2xx reply.
                        BaseModel body = response.body();
                        // Only code 0 counts as success, so an HTTP 200 with any other code goes
                        // to fail.
                        if (body != null && body.getCode() == 0) {
                            StorageUtils.delKeyValue(SpUtil.getList(BaseApplication.getAppContext(), "KeyList"), key);
                            StorageUtils.add("onresponse", DataUtils.getTime() + " " + key);
                            // RxBus listeners under "upload_success" receive the uploaded key.
                            RxBus.getInstance().post("upload_success", key);
                            uploadNext();
                        } else {
                            // The reason is the HTTP status when there is no body, for example
                            // "HTTP 500", and the server's msg otherwise.
                            fail(key, body == null ? "HTTP " + response.code() : body.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel> call, Throwable t) {
                        fail(key, String.valueOf(t));
                    }
                });
    }

    /**
     * Logs the failure, hands the list to abandonKey, stamps "onfailure", then continues.
     * remaining still drops on the next call, so repeated failures end within one start.
     */
    private void fail(String key, String reason) {
        Log.e("UploadPicturePrint", "上传失败 : ---" + key + " " + reason);
        StorageUtils.abandonKey(SpUtil.getList(BaseApplication.getAppContext(), "KeyList"));
        StorageUtils.add("onfailure", DataUtils.getTime() + " " + key + " " + reason);
        uploadNext();
    }

    private static RequestBody text(String value) {
        // Null fields become empty strings, so every text part is still sent.
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /** The zip as a body that reports percent progress to the upload screen while it is written. */
    private RequestBody progressBody(final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/zip");
            }

            @Override
            public long contentLength() {
                // Gives the request a fixed length, which lets the percent reach 100.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long written = 0;
                long read;
                try (Source source = Okio.source(file)) {
                    // Moves up to 8192 bytes into the sink's buffer and flushes them, so the
                    // progress follows bytes handed to the network.
                    while ((read = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        written += read;
                        if (!isBackstage) {
                            // The percent goes in what. For example, 4096 of 16384 bytes gives
                            // 4096*100/16384 = 25; multiplying first keeps integer division from
                            // dropping it to 0. arg1 = 1 marks a progress message.
                            Message msg = PictureUploadActivity.mHandler.obtainMessage((int) (written * 100 / file.length()));
                            msg.arg1 = 1;
                            msg.sendToTarget();
                        }
                    }
                }
            }
        };
    }
}
