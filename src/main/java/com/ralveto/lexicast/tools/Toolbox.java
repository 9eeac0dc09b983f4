/*
 * Holds app-wide constants and static helpers: the shared avatar typeface, color palettes,
 * distance ranges in miles and meters, dp/px conversion, keyboard hiding and a location-provider
 * check that prompts the user. LexiTypeface is shared mutable state and stays null until
 * initTypeface runs, so that call must come before any view applies it. The range arrays and
 * RANGE_COLORS are parallel: index 0 is 10 miles, 1 is one mile and 2 is 500 feet.
 */
package com.ralveto.lexicast.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralveto.lexicast.R;

/*
 * Tools and constants
 */

public class Toolbox {

    public static Typeface LexiTypeface;

    public static final int     REFRESH_COLOR1          = Color.rgb(221, 221, 221);         // Gray
    public static final int     REFRESH_COLOR2          = Color.rgb(255, 255, 255);         // White
    public static final int     REFRESH_COLOR3          = Color.rgb(221, 221, 221);         // Gray
    public static final int     REFRESH_COLOR4          = Color.rgb(255, 255, 255);         // White

    public static final int     RANGE_10_MILES_COLOR    = Color.rgb(0, 184, 156);           // Green
    public static final int     RANGE_1_MILE_COLOR      = Color.rgb(254, 187, 40);          // Yellow
    public static final int     RANGE_500_FT_COLOR      = Color.rgb(232, 86, 86);           // Red

    /**
     * The third entry is 500 feet expressed in miles, 500/5280, about 0.0947.
     */
    public static final double[]  RANGE_MILES = {10d,
                                                1d,
                                               (500d/5280d)};                                 // Miles Settings
    /**
     * Miles become whole meters at 1609.344 m per mile and 0.3048 m per foot, then rounded:
     * 16093.44 gives 16093, 1609.344 gives 1609, and 152.4 gives 152.
     */
    public static final int[]  RANGE_RANGES = {Math.round(10*1609.344f),
                                               Math.round(1*1609.344f),
                                               Math.round(500*0.3048f)};                    // Meter Settings

    /**
     * Alternates gray and white across four entries.
     */
    public static final int[]  REFRESH_COLORS   = {REFRESH_COLOR1, REFRESH_COLOR2,
                                                   REFRESH_COLOR3, REFRESH_COLOR4};
    public static final int[]  RANGE_COLORS     = {RANGE_10_MILES_COLOR,
                                                   RANGE_1_MILE_COLOR,
                                                   RANGE_500_FT_COLOR};

    // load fonts
    public static void initTypeface(AssetManager assetManager) {
        // Replaces the shared typeface on each call; the path is relative to the app's assets
        // folder.
        LexiTypeface = Typeface.createFromAsset(assetManager, "fonts/icomoon.ttf");
    }

    // hide the keyboard from the screen
    public static void hideKeyboardFromEditable(Activity activity) {
        // Nothing happens unless the focused view is an EditText. Focus is cleared before the soft
        // input is hidden.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can return null, and null fails the instanceof test, so with no focused
        // view nothing happens.
        View view = activity.getCurrentFocus();
        if (view instanceof EditText) {
            view.clearFocus();
            // Flag 0 asks for the soft input to be hidden with no extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Convert dp to px
    public static float pxFromDp(final float dp) {
        // Scales by the system display density, not by a passed Context; at density 2.0, 16 dp
        // gives 32 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    // Convert px to dp
    public static float dpFromPx(final float px) {
        // Inverse of pxFromDp: at density 2.0, 32 px gives 16 dp.
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    // Check location
    public static void isLocationEnabled(Context context){
        LocationManager lm = null;
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // lm is always null at this point, so the location service is fetched on every call.
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // An exception from either provider check leaves that flag false, so a failing provider
        // counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        // The prompt appears only when both providers are off; one enabled provider returns
        // silently, and the caller gets no result either way.
        if(!gps_enabled && !network_enabled){
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the system location settings screen from the same context that
                            // built the dialog.
                            context.startActivity(myIntent);
                        }
                    });
            // A null listener means Cancel only dismisses the dialog.
            dialog.setNegativeButton(context.getString(R.string.Cancel), null);
            dialog.show();
        }
    }
}
