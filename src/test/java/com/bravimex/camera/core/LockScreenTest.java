/*
 * Robolectric tests of the "use_lock_screen" preference in the "prefs" file. A CameraActivity menu
 * option toggles it, and screen-off and boot broadcasts are expected to start CameraActivity over
 * the lock screen only while it is true. startedBy sends a broadcast, idles the main looper so
 * registered receivers run, and then takes the next activity the application started, or null.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Starts the catalog server on a fresh, empty temp folder; the instance is not kept.
        new Catalog();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private Intent startedBy(String action) {
        app.sendBroadcast(new Intent(action));
        // Without idling, the broadcast would not yet be delivered and no started activity would
        // be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theOptionWritesUseLockScreen() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem option = menu.findItem(R.id.menu_lock_screen);
        assertTrue(option.isVisible());
        assertTrue(option.isCheckable());

        // Two selections must flip the value: true after the first, false after the second. Each
        // getBoolean default is the opposite of the expected value, so a missing key fails.
        activity.onOptionsItemSelected(option);
        assertTrue(prefs.getBoolean("use_lock_screen", false));
        activity.onOptionsItemSelected(option);
        assertFalse(prefs.getBoolean("use_lock_screen", true));
    }

    @Test
    public void screenOffAndBootStartTheCameraOverTheLockScreenWhenOn() {
        prefs.edit().putBoolean("use_lock_screen", true).commit();

        for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_BOOT_COMPLETED}) {
            Intent started = startedBy(action);
            assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("from_lock", false));
            // The start comes from a receiver, not an activity, and Android requires NEW_TASK for
            // that.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            // Building with the started intent passes its from_lock extra, which should add
            // FLAG_SHOW_WHEN_LOCKED.
            CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        }

        // USER_PRESENT, delivered straight to a new receiver, must start nothing even with the
        // preference on.
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nothingStartsWhenOff() {
        assertNull(startedBy(Intent.ACTION_SCREEN_OFF));
        assertNull(startedBy(Intent.ACTION_BOOT_COMPLETED));

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Without from_lock, the window must not carry FLAG_SHOW_WHEN_LOCKED.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
