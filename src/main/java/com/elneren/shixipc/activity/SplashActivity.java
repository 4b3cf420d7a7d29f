/*
 * Starts the main screen and finishes at once, so Back from the main screen leaves the app instead
 * of coming here. AppStartTest checks both.
 */
package com.elneren.shixipc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elneren.shixipc.BaseActivity;

/**
 * The launcher, and what a push notification opens: it goes on to the main screen.
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, NUIMainActivity.class));
        finish();
    }
}
