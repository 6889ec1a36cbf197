package com.mivorio.dev86290.app221307;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * What every screen shares: its colour, its action bar and the menu items of common_menu.
 */
final class UiHelper {

    private UiHelper() {
    }

    /**
     * The colour of the screens' action bars, R.color.theme_color.
     */
    static int getThemeColor(Context context) {
        return context.getResources().getColor(R.color.theme_color);
    }

    /**
     * Shows the title; upEnabled adds the "up" arrow to the home icon, for screens below another.
     */
    static void setupActionBar(ActionBar actionBar, boolean upEnabled) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(upEnabled);
    }

    static void setActionBarBackground(ActionBar actionBar, int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Colours the action bar and its stacked and split bars.
     */
    static void applyActionBarTheme(ActionBar actionBar, int color) {
        // Each bar gets its own drawable, since a drawable keeps one callback and so serves one
        // view.
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(color));
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * The application's label. The title reads the same in every colour, so themeColor does not
     * change it.
     */
    static String getAppTitle(Context context, int themeColor) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_menu, menu);
    }

    /**
     * Handles the items of addCommonMenuItems; false for any other item.
     */
    static boolean handleCommonMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() != R.id.about)
            return false;
        String version;
        try {
            // A missing version name leaves the about text without one.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(getAppTitle(activity, getThemeColor(activity)))
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
