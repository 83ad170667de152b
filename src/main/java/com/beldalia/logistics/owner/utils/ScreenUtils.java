/*
 * Static helpers that change an activity window's status bar, read the display density and return
 * the app version. None of them keep state: each status-bar call changes the window it is given at
 * that moment. getVersion only forwards to CommonUtils.
 */
package com.beldalia.logistics.owner.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar, screen density and version helpers.
 */
public class ScreenUtils {

    // Colours the status bar with the colour resource colorRes (Lollipop and later)
    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    // Lays the content out under a transparent status bar
    public static void fullScreenCompat(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lays content under the status bar. LAYOUT_STABLE keeps the insets
            // fixed when bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // setStatusBarColor does not exist before Lollipop, so the translucent-status flag is
            // used instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static float getScreenDensity(Context context) {
        // The dp-to-pixel factor, dpi / 160; for example, 2.0 on a 320 dpi screen.
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getVersion(Context context) {
        return CommonUtils.getVersion(context);
    }
}
