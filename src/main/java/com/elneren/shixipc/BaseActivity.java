/*
 * Shared base of the app's screens: subclasses inherit a status bar tinting helper and two toast
 * helpers. The int toast helper resolves a string resource and then hands it to the String one.
 */
package com.elneren.shixipc;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * The base of every screen: status bar colour and short toasts.
 */
public class BaseActivity extends Activity {

    /**
     * Tints the window of the activity passed in, which need not be this one. The flag is added
     * first because the window paints a status bar colour only while it draws the system bar
     * backgrounds.
     */
    public void SetTab(Activity activity, int colour) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(colour);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }
}
