/*
 * Turns the status bar's icons and text dark. It tries a vendor flag through reflection first, and
 * then always adds the standard light-status-bar flag. Each vendor helper returns false on any
 * reflection failure, so a ROM without the hidden field or method falls through to the next
 * branch.
 */
package com.fenvofen.Utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Dark status-bar icons and text for the screens that draw a light header under a translucent
 * status bar.
 */
public class BarTextColorUtils {
    /**
     * Sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, plus the vendor flag on MIUI or Flyme, whose older
     * releases ignore the standard one. Returns 1 when the MIUI flag was set, 2 for Flyme, 3 when
     * only the standard flag applies.
     */
    public static int StatusBarLightMode(Activity activity) {
        Window window = activity.getWindow();
        int result = 3;
        // && skips the reflection when the OS check is false; the second vendor branch runs only
        // when the first was not taken or failed.
        if (OSUtils.isMIUIOS() && setMIUIDarkMode(window)) {
            result = 1;
        } else if (OSUtils.isFlymeOS() && setFlymeDarkIcon(window)) {
            result = 2;
        }
        View decor = window.getDecorView();
        // OR-ed into the current flags so the ones already set are kept; this flag takes effect
        // only from API 23 on.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return result;
    }

    private static boolean setMIUIDarkMode(Window window) {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            window.getClass().getMethod("setExtraFlags", int.class, int.class).invoke(window, flag, flag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean setFlymeDarkIcon(Window window) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field flag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field flags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            flag.setAccessible(true);
            flags.setAccessible(true);
            // Reads the hidden field, ORs in the dark-icon bit and writes the attributes back;
            // setAttributes is what makes the window apply the change.
            flags.setInt(lp, flags.getInt(lp) | flag.getInt(null));
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
