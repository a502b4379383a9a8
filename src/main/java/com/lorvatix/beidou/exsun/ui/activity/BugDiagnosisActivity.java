/*
 * Shows a diagnostics screen that reports the current network type and whether storage, camera and
 * coarse location permissions are granted, each as a text row with a check or error icon on its
 * right. doBusiness works out these statuses in onCreate and again in every onResume, so they
 * reflect changes made while the screen was away. A log button toggles a dump of the keys listed
 * under "KeyList" in SpUtil, their values from StorageUtils, and four other stored entries.
 */
package com.lorvatix.beidou.exsun.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.lorvatix.beidou.exsun.R;
import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.base.BaseCode;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;

import java.util.List;

/**
 *  应用系统异常检测
 */

public class BugDiagnosisActivity extends Activity {
    /**
     * Status rows: tv_network, tv_read, tv_camera and tv_location each get their text and
     * right-hand icon from doBusiness, and tv_log holds the key dump built by the log button.
     */
    private TextView
            back,
            setPermission,
            tv_network,
            tv_read,
            tv_camera,
            tv_location,
            log,
            tv_log;

    /**
     * Both are reset to empty before each dump, so text from an earlier dump never carries over.
     */
    private String tempkey = "";
    private String tempvalue = "";
    /**
     * True while tv_log is cleared, so the next log click fills it; false while it shows a dump,
     * so the next click clears it.
     */
    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_diagnosis);
        // initView must run before initEvent and doBusiness, because both use the views it looks
        // up; initData has an empty body.
        initData();
        initView();
        initEvent();
        doBusiness();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the checks whenever the screen comes back to the foreground. On first launch
        // doBusiness therefore runs twice, once from onCreate and once here.
        doBusiness();
    }

    private void initData() {
    }

    private void initView() {
        back = findViewById(R.id.back);
        setPermission = findViewById(R.id.setPermission);
        tv_network = findViewById(R.id.tv_network);
        tv_read = findViewById(R.id.tv_read);
        tv_camera = findViewById(R.id.tv_camera);
        tv_location = findViewById(R.id.tv_location);
        log = findViewById(R.id.log);
        tv_log = findViewById(R.id.tv_log);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseCode.settingPermissions(BugDiagnosisActivity.this);
            }
        });
        log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the dump is shown clears it. Otherwise the flag flips first, even
                // when no key list is stored, so a null list leaves tv_log empty and the next
                // click just clears it again.
                if(isShow == false){
                    tv_log.setText("");
                    isShow = true;
                }else {
                    isShow = false;
                    List<String> keyList = SpUtil.getList(BaseApplication.getAppContext(), "KeyList");
                    // A null list skips the dump entirely. An empty list still prints a size of 0
                    // and empty key and value lines.
                    if (keyList != null) {
                        tempkey = "";
                        tempvalue = "";
                        // Each entry is followed by " , ", so keys a and b give "a , b , ". The
                        // values line is built in the same order, so it lines up with the keys.
                        for (String key : keyList) {
                            tempkey = tempkey + key + " , ";
                            tempvalue = tempvalue + StorageUtils.searchValue(key) + " , ";
                        }

                        // These four entries are read by fixed key and shown whether or not they
                        // appear in KeyList.
                        String startservice = StorageUtils.searchValue("startservice");
                        String filekey = StorageUtils.searchValue("fileModelStr");
                        String onresponse = StorageUtils.searchValue("onresponse");
                        String onfailure = StorageUtils.searchValue("onfailure");

                        tv_log.setText("Key-Size() : " + keyList.size() + "\n"
                                + "Key-List() : " + tempkey + "\n"
                                + "Value-List() : " + tempvalue + "\n"
                                + "Service : " + startservice + "\n"
                                + "FileKey : " + filekey + "\n"
                                + "onResponse : " + onresponse + "\n"
                                + "onFailure : " + onfailure + "\n");
                    }
                }
            }
        });
    }

    private void doBusiness() {
        // NETWORK_UNKNOWN is reported the same as no connection, and a type matched by no case
        // leaves tv_network unchanged.
        switch (NetworkUtils.getNetworkType()) {
            case NETWORK_WIFI:
                tv_network.setText("当前网络环境为WIFI网络");
                setIcon(R.drawable.right_icon, tv_network);
                break;
            case NETWORK_4G:
                tv_network.setText("当前网络环境为4G网络");
                setIcon(R.drawable.right_icon, tv_network);
                break;
            case NETWORK_3G:
                tv_network.setText("当前网络环境为3G网络");
                setIcon(R.drawable.right_icon, tv_network);
                break;
            case NETWORK_2G:
                tv_network.setText("当前网络环境为2G网络");
                setIcon(R.drawable.right_icon, tv_network);
                break;
            case NETWORK_UNKNOWN:
            case NETWORK_NO:
                tv_network.setText("当前网络未连接请连接网络");
                setIcon(R.drawable.mistake_icon, tv_network);
                break;
        }
        // Each call updates only the row that matches its permission.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);  //存储
        checkPermission(Manifest.permission.CAMERA);  //照相机
        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);  //定位
    }

    /**
     * Checks the runtime grant state through ContextCompat and writes an opened or not-opened
     * message with the matching icon. A permission other than these three changes nothing.
     */
    public void checkPermission(String permission) {
        //判断是否已经赋予权限
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    tv_read.setText("存储权限未打开");
                    setIcon(R.drawable.mistake_icon, tv_read);
                    break;
                case Manifest.permission.CAMERA:
                    tv_camera.setText("相机权限未打开");
                    setIcon(R.drawable.mistake_icon, tv_camera);
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    tv_location.setText("定位权限未打开");
                    setIcon(R.drawable.mistake_icon, tv_location);
                    break;
            }

        } else {
            //已赋权限，执行相应操作
            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    tv_read.setText("存储权限已打开");
                    setIcon(R.drawable.right_icon, tv_read);
                    break;
                case Manifest.permission.CAMERA:
                    tv_camera.setText("相机权限已打开");
                    setIcon(R.drawable.right_icon, tv_camera);
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    tv_location.setText("定位权限已打开");
                    setIcon(R.drawable.right_icon, tv_location);
                    break;
            }
        }
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
     * minimum size first. The icon goes on the right side and the other three sides are cleared.
     */
    public void setIcon(int drawableId, TextView textView) {
        Drawable mDrawable = getResources().getDrawable(drawableId);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, mDrawable, null);
    }
}
