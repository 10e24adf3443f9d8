package com.bravimex.camera.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.stubs.CatalogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: with the catalog and market stand-in serving
 * stubs/catalog, it launches the app as the home screen would, lets its background work finish,
 * prints what the camera screen shows and saves it to target/camera-screen.png, then does the
 * same for the saved pictures screen that its Saved control opens; then launches it five times
 * more and prints the ad policy and ad unit it stored and the ad networks asked. README.md names
 * the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // This path is relative to the working directory the tests run in.
        CatalogServer.start(new File("stubs/catalog"));
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so whichever activity is the launcher gets
        // started.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity camera = Robolectric.buildActivity(launched, launcher).setup().get();
        show(camera, "camera-screen.png");

        // The Saved control must start an activity. Its intent is used as is to build
        // FailedAttemptsActivity.
        camera.findViewById(R.id.btn_saved).performClick();
        Intent saved = shadowOf(camera).getNextStartedActivity();
        show(Robolectric.buildActivity(FailedAttemptsActivity.class, saved).setup().get(), "saved-screen.png");

        // Launches 2 to 6: the ad policy and the AdMob ad unit stored from the catalog, and the ad
        // networks asked, in order.
        for (int launch = 2; launch <= 6; launch++) {
            // Clearing the log means each launch prints only its own AdView lines.
            ShadowLog.clear();
            ActivityController<? extends Activity> relaunch = Robolectric.buildActivity(launched, launcher).setup();
            settle();
            // Each launch is torn down before the next, as when the app is closed.
            relaunch.pause().stop().destroy();
            // "(none)" means the key was never stored.
            System.out.println("== Launch " + launch + ": ad policy "
                    + app.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE).getString("aap_ad_policy", "(none)")
                    + ", ad unit " + app.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE).getString("market_admob_id", "(none)"));
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
                System.out.println("  " + item.msg);
            }
        }
    }

    /** Runs the main looper while the background work (downloads, ad callbacks) finishes. */
    private static void settle() throws Exception {
        // Forty rounds of 50 ms give about two seconds of idling, with no early exit.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(screen, "");
        // The screen must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target", png))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + png);
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id, such as NO_ID (-1), have no entry name to look up.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "ImageView " + name + ": shows an image");
        } else if (!(view instanceof ViewGroup) || !name.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
