package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Themes a screen from the app's theme colour, a "#rrggbb" string: a light AppCompat theme for a
 * light colour and a dark one for a dark colour, so the action bar's title stays readable on an
 * action bar in that colour.
 */
public class ThemeSetter
{
    /**
     * Must be called before super.onCreate, so the window is built with the theme.
     */
    public static void setTheme(Activity activity, String theme)
    {
        activity.setTheme(isLight(theme) ? R.style.Theme_AppCompat_Light : R.style.Theme_AppCompat);
    }

    /**
     * Must be called after super.onCreate, once the action bar exists.
     */
    public static void setActionBar(AppCompatActivity activity, String theme)
    {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
        {
            // Color.parseColor throws IllegalArgumentException if the theme string is not a colour
            // it can parse.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme)));
        }
    }

    /**
     * A readable text colour on the given "#rrggbb" background: black on light, white on dark.
     */
    public static String getForeground(String color)
    {
        return isLight(color) ? "#000000" : "#ffffff";
    }

    /**
     * Perceived brightness (ITU-R BT.601 weights) of at least half counts as light.
     */
    private static boolean isLight(String color)
    {
        int c = Color.parseColor(color);
        // Weights sum to 1000, so white scores 255000 and 128000 is about half. For "#37474f":
        // 55*299 + 71*587 + 79*114 = 67128, so it is dark.
        return Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 >= 128000;
    }
}
