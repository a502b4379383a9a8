/*
 * Drives the picture upload screen, which shows the first pending record's thumbnail, vehicle and
 * device numbers, a list of pending items and a progress bar, and starts UploadPictureService to
 * send them. Pending items come from the "KeyList" stored through SpUtil and from StorageUtils
 * records. Each "upload_success" event on RxBus reloads that data, refreshes the header and list,
 * and starts the service again. Once nothing is left, the upload area is hidden. Progress arrives
 * through the static mHandler, which writes into the static upload_progress bar.
 */
package com.lorvatix.beidou.exsun.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import com.lorvatix.beidou.exsun.R;
import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.base.RxBus;
import com.lorvatix.beidou.exsun.models.UploadPictureModel;
import com.lorvatix.beidou.exsun.other.mService.UploadPictureService;
import com.lorvatix.beidou.exsun.ui.adapter.UploadPictureListAdapter;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 照片上传
 */
public class PictureUploadActivity extends Activity {
    private TextView
            back,
            bt_start_upload,
            vehicle_num,
            device_num;

    private ImageView iv_pic;
    private ListView lv_picture_upload;
    private RelativeLayout layout_upload;
    private UploadPictureListAdapter uploadPictureListAdapter;

    /**
     * This is the record at index 0 from StorageUtils, and it is the one the header shows.
     */
    private UploadPictureModel uploadPictureModel;
    private List<String> keyList;
    /**
     * Static so that the static mHandler can reach it; each initView points it at the bar of the
     * newest instance.
     */
    private static NumberProgressBar upload_progress;

    private Observable<String> observable ;

    /**
     * Messages with arg1 of 1 carry the progress in what. A value of 0 or below, or any other
     * arg1, is ignored.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (msg.what > 0) {
                        upload_progress.setProgress(msg.what);
                        Log.e("UploadPicturePrint", "progress---" + msg.what);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_upload);

        // Any running UploadPictureService is stopped first, so the service is restarted from this
        // screen with isBackstage false, either by doBusiness or by the button.
        stopService(new Intent(this, UploadPictureService.class));

        // initData must come before initView, which uses keyList and uploadPictureModel to decide
        // whether to fill the header and create the adapter.
        initData();
        initView();
        initEvent();
        doBusiness();
    }

    private void initData() {
        // Also called after every successful upload, to reload the remaining keys and the record
        // at index 0 that the header shows next.
        keyList = SpUtil.getList(BaseApplication.getAppContext(), "KeyList");
        uploadPictureModel = StorageUtils.getUploadPictureModel(0);

        if (keyList != null && uploadPictureModel != null) {
            Log.e("UploadPicturePrint", "key List size --- " + keyList.size() + "uploadPictureModel String --- " + uploadPictureModel.toString());
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        bt_start_upload = findViewById(R.id.bt_start_upload);
        layout_upload = findViewById(R.id.layout_upload);

        iv_pic = findViewById(R.id.iv_pic);

        vehicle_num = findViewById(R.id.vehicle_num);
        device_num = findViewById(R.id.device_num);

        upload_progress = findViewById(R.id.upload_progress);
        lv_picture_upload = findViewById(R.id.lv_picture_upload);
        // The list adapter is set whenever keys exist, as doBusiness then registers for
        // "upload_success", which refreshes it; the header only when entry 0 loads.
        if (keyList != null && keyList.size() != 0) {
            if (uploadPictureModel != null) {
                File file = new File(uploadPictureModel.getThumbnail());
                Picasso.with(getBaseContext()).load(file).into(iv_pic);
                vehicle_num.setText("车牌号：" + uploadPictureModel.getVehicleNo());
                device_num.setText("设备号：" + uploadPictureModel.getDeviceNo());
            }

            uploadPictureListAdapter = new UploadPictureListAdapter(this);
            lv_picture_upload.setAdapter(uploadPictureListAdapter);
        }
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_start_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual start, for when doBusiness shows the button on a mobile network.
                startService(new Intent(PictureUploadActivity.this, UploadPictureService.class).putExtra("isBackstage", false));
            }
        });

       upload_progress.setOnProgressBarListener(new OnProgressBarListener() {
            @Override
            public void onProgressChange(int current, int max) {
                // Once the bar is full, for example 100 of a max of 100, it is reset to 0 so the
                // next picture starts from an empty bar.
                if (current == max) {
                    upload_progress.setProgress(0);
                }
            }
        });

    }

    private void doBusiness() {
        // The subscription is made only when keys exist. initView creates uploadPictureListAdapter
        // under the same condition, so the callback can use it without a null check.
        if (keyList != null && keyList.size() != 0) {
            //订阅
            observable = RxBus.getInstance().register("upload_success", String.class);
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String textStr) {
                            Log.e("UploadPicturePrint","上传成功-activity");
                            // Reloads keyList and uploadPictureModel. If keys remain, the service
                            // starts again for the next item even when the model could not be
                            // loaded; otherwise the upload area and button are hidden.
                            initData();
                            if (keyList != null && keyList.size() != 0) {
                                if (uploadPictureModel != null) {
                                    File file = new File(uploadPictureModel.getThumbnail());
                                    // The header shows the next record's thumbnail.
                                    Picasso.with(getBaseContext()).load(file).into(iv_pic);
                                    vehicle_num.setText("车牌号：" + uploadPictureModel.getVehicleNo());
                                    device_num.setText("设备号：" + uploadPictureModel.getDeviceNo());
                                    upload_progress.setProgress(0);
                                    uploadPictureListAdapter.notifyDataSetChanged();
                                }
                                startService(new Intent(PictureUploadActivity.this, UploadPictureService.class).putExtra("isBackstage", false));
                            } else {
                                layout_upload.setVisibility(View.GONE);
                                bt_start_upload.setVisibility(View.GONE);
                                Toast.makeText(BaseApplication.getAppContext(), "当前没有可上传照片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            // When getIsUpload() is true, only WiFi starts the upload at once. On 2G, 3G and 4G it
            // waits for a press of bt_start_upload, and an unknown or missing network hides the
            // button. When it is false, the upload starts immediately whatever the network.
            if (StorageUtils.getIsUpload()) {
                switch (NetworkUtils.getNetworkType()) {
                    case NETWORK_WIFI:
                        startService(new Intent(this, UploadPictureService.class).putExtra("isBackstage", false));
                        bt_start_upload.setVisibility(View.GONE);
                        break;
                    case NETWORK_4G:
                    case NETWORK_3G:
                    case NETWORK_2G:
                        bt_start_upload.setVisibility(View.VISIBLE);
                        ToastUtils.showShort("当前网络环境为移动网络，点击开始上传上传图片");
                        break;
                    case NETWORK_UNKNOWN:
                    case NETWORK_NO:
                        bt_start_upload.setVisibility(View.GONE);
                        ToastUtils.showShort("当前网络未连接，请连接网络");
                        break;
                }
            } else {
                bt_start_upload.setVisibility(View.GONE);
                startService(new Intent(this, UploadPictureService.class).putExtra("isBackstage", false));
            }
        } else {
            // With nothing pending, the upload area and button are hidden and no bus subscription
            // is made.
            layout_upload.setVisibility(View.GONE);
            bt_start_upload.setVisibility(View.GONE);
            ToastUtils.showShort("当前无照片上传");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made in doBusiness, so later upload_success events no longer
        // reach this screen's views.
        RxBus.getInstance().unregister("upload_success",observable);
    }
}
