/*
 * Drives CameraActivity under Robolectric; setup runs it to resumed, so the preview from onResume
 * is in place. The tests cover the visible controls, the exposure buttons, saving a picture into
 * the folder the saved list reads, and the fan mail dialog.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private CameraActivity activity;

    @Before
    public void launch() throws Exception {
        // Created before launch, as the tests that register replies do, since the screen builds
        // the featured app and banner helpers.
        new Catalog();
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private CameraPreview preview() {
        // Child 0 is the preview onResume added after clearing the frame.
        return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
    }

    @Test
    public void launchShowsPreviewControlsAndAdAreaAndOpensSavedList() {
        assertEquals(View.VISIBLE, preview().getVisibility());
        for (int id : new int[] {R.id.btn_darker, R.id.btn_brighter, R.id.btn_take_picture, R.id.btn_saved, R.id.ad_area}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        activity.findViewById(R.id.btn_saved).performClick();
        assertEquals(FailedAttemptsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exposureControlsToggleBetweenZeroAndTheLimits() {
        Camera.Parameters parameters = preview().mCamera.getParameters();
        int min = parameters.getMinExposureCompensation();
        int max = parameters.getMaxExposureCompensation();
        // Each pair is a button and the compensation expected after it: from 0 a button jumps to
        // its limit, a second press stays there, and the other button returns to 0.
        int[][] steps = {
                {R.id.btn_brighter, max}, {R.id.btn_brighter, max}, {R.id.btn_darker, 0},
                {R.id.btn_darker, min}, {R.id.btn_darker, min}, {R.id.btn_brighter, 0}};
        for (int[] step : steps) {
            activity.findViewById(step[0]).performClick();
            assertEquals(step[1], preview().mCamera.getParameters().getExposureCompensation());
        }
    }

    @Test
    public void pictureTakenLandsInAppFolderAndShowsInSavedList() {
        // The folder is read straight after the click, so the JPEG callback must already have run.
        activity.findViewById(R.id.btn_take_picture).performClick();

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "X-Ray Vision").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        FailedAttemptsActivity list = Robolectric.buildActivity(FailedAttemptsActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.failed_grid);
        // The list's first item wraps the same file.
        assertEquals(saved[0], ((Failure) grid.getAdapter().getItem(0)).getFile());
    }

    @Test
    public void fanMailShowsTheAppName() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fan_mail));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The message carries the app name the menu handler passes.
        assertTrue(message.getText().toString().contains("Thank you for using X-Ray Vision!"));
    }
}
