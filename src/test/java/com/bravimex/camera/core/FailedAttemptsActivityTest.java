/*
 * Robolectric tests of the saved pictures screen. Before each test, three empty JPEG files are
 * created in the public Pictures folder under "X-Ray Vision", and each test opens a fresh
 * FailedAttemptsActivity to check its grid, what tapping a picture shares, and its social buttons.
 * The folder's order is captured once in listed, and the grid is expected in the reverse of that
 * order. The profile test sets a static current Facebook Profile and clears it in finally, since a
 * profile left behind would send later taps down the share dialog path.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.facebook.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FailedAttemptsActivityTest {

    /**
     * Folder order exactly as listFiles returned it. That order is not sorted, so tests compare
     * against this array rather than against the file names.
     */
    private File[] listed;

    @Before
    public void savePictures() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "X-Ray Vision");
        dir.mkdirs();
        for (String name : new String[] {"IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"}) {
            // createNewFile does nothing if the file already exists, so repeated setup still
            // leaves these three names.
            new File(dir, name).createNewFile();
        }
        listed = dir.listFiles();
    }

    private FailedAttemptsActivity open() {
        return Robolectric.buildActivity(FailedAttemptsActivity.class).setup().get();
    }

    private static void tapFirst(FailedAttemptsActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.failed_grid);
        // Clicks grid position 0, which the listing test shows is the last listed file.
        grid.performItemClick(grid, 0, 0);
    }

    @Test
    public void listsTheFolderLastListedFirstUnderTheLockTitle() {
        FailedAttemptsActivity activity = open();

        assertEquals("Lock Screen Photos", activity.getTitle().toString());
        GridView grid = (GridView) activity.findViewById(R.id.failed_grid);
        assertEquals(listed.length, grid.getAdapter().getCount());
        for (int i = 0; i < listed.length; i++) {
            // Worked case: if the files are listed as [a, b, c], grid item 0 must be c, item 1 b
            // and item 2 a.
            assertEquals(listed[listed.length - 1 - i], ((Failure) grid.getAdapter().getItem(i)).getFile());
        }
    }

    @Test
    public void tappingAPictureSendsItWithTheShareLink() {
        FailedAttemptsActivity activity = open();
        tapFirst(activity);

        // Without a profile, the share is expected as a chooser that wraps the ACTION_SEND intent
        // in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Item 0 maps to the last listed file, so that file's Uri is the stream sent.
        assertEquals(Uri.fromFile(listed[listed.length - 1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("http://share.vendor.example/x-ray-vision/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSignedInProfileSharesThroughTheShareDialog() {
        Profile.setCurrentProfile(new Profile());
        try {
            FailedAttemptsActivity activity = open();
            tapFirst(activity);

            // With a profile set, no activity is started; instead exactly one log line under the
            // ShareDialog tag is expected.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(1, ShadowLog.getLogsForTag("ShareDialog").size());
        } finally {
            Profile.setCurrentProfile(null);
        }
    }

    @Test
    public void socialButtonsHideForZeroAndOpenTheirLinks() {
        FailedAttemptsActivity activity = open();

        // The Google+ button is expected to be GONE, while the other three stay usable.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_social_gplus).getVisibility());
        int[] buttons = {R.id.btn_social_facebook, R.id.btn_social_twitter, R.id.btn_social_youtube};
        int[] links = {R.string.social_link_facebook, R.string.social_link_twitter, R.string.social_link_youtube};
        for (int i = 0; i < buttons.length; i++) {
            // performClick returns true only when a click listener is attached, so this also
            // checks that each button has one.
            assertTrue(activity.findViewById(buttons[i]).performClick());
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(activity.getString(links[i])), view.getData());
        }
    }
}
