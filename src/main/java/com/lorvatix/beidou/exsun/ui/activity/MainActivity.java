/*
 * Provides an AppCompat activity whose onCreate only calls the base class and sets no layout.
 */
package com.lorvatix.beidou.exsun.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 主界面
 */

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
