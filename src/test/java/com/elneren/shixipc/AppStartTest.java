/*
 * Robolectric test of the launch path. It finds the launcher activity through the manifest instead
 * of naming it and builds it. It then checks that the activity opens the main screen and finishes,
 * that the main screen itself builds, and that CrashApplication stored the application context.
 */
package com.elneren.shixipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.elneren.shixipc.activity.NUIMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Starts the app as the launcher does: the manifest's launcher entry opens the main screen.
     */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        // Asking the package manager makes the test follow whichever activity the manifest marks
        // as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // setup runs create, start and resume, so SplashActivity's onCreate has already started
        // the next activity by this point.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NUIMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(Robolectric.buildActivity(NUIMainActivity.class, next).setup().get().getWindow() != null);
        assertEquals(app, CrashApplication.getContext());
    }
}
