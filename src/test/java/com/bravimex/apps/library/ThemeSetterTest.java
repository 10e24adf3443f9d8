/*
 * Checks ThemeSetter's split between light and dark, and that CameraActivity takes its theme and
 * action bar colour from app_theme.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.bravimex.camera.core.CameraActivity;
import com.bravimex.camera.core.Catalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeSetterTest {

    @Test
    public void darkAndLightColoursGiveReadableForegrounds() {
        // Weighted sums against 128000: #37474f gives 67128 and #0000ff 29070, so white; #ffff00
        // gives 225930 and #a4c739 172347, so black.
        String[][] cases = {{"#37474f", "#ffffff"}, {"#0000ff", "#ffffff"}, {"#ffff00", "#000000"}, {"#a4c739", "#000000"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], ThemeSetter.getForeground(c[0]));
        }
    }

    @Test
    public void theThemeAndActionBarFollowAppTheme() throws Exception {
        new Catalog();
        AppCompatActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(R.style.Theme_AppCompat, activity.getThemeResId());
        // The container keeps its background in a private field, read here by reflection;
        // parseColor adds the full alpha 0xff.
        ColorDrawable bar = ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(0xff37474f, bar.getColor());

        // get() without setup leaves onCreate unrun, as setTheme requires.
        AppCompatActivity light = Robolectric.buildActivity(AppCompatActivity.class).get();
        ThemeSetter.setTheme(light, "#fafafa");
        assertEquals(R.style.Theme_AppCompat_Light, light.getThemeResId());
    }
}
