/*
 * Shows one TextView with the camera name followed by its id in brackets, both read from the
 * launching intent.
 */
package com.elneren.shixipc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elneren.shixipc.BaseActivity;

/**
 * The camera's cloud screen; its content lies outside this code. It opens with the camera's id
 * and name.
 */
public class ClouDateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // With camera_name "Door" and cameraid "A1" the text is "Door(A1)". An extra that is
        // absent comes back null and prints as "null".
        textView.setText(getIntent().getStringExtra("camera_name") + "(" + getIntent().getStringExtra("cameraid") + ")");
        setContentView(textView);
    }
}
