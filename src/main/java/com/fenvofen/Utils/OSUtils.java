/*
 * Detects which vendor system build the device runs by checking whether certain property keys are
 * present in the object BuildPropertiesUtils.getInstance returns. Each of the three methods tests
 * its own keys from the constants above. It returns false when none is present or when loading the
 * properties throws IOException.
 */
package com.fenvofen.Utils;

import android.text.TextUtils;

import java.io.IOException;

public class OSUtils {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    private static final String KEY_FLYME_PUBLISH_FALG = "ro.flyme.published";
    private static final String KEY_FLYME_ICON_FALG = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_SETUP_FALG = "ro.meizu.setupwizard.flyme";
    private static final String KEY_FLYME_ID_FALG_KEY = "ro.meizu.project.id";
    private static final String KEY_FLYME_ID_FALG_USER = "flyme";

    private static final String KEY_FLYME_ID_FALG_MODEL = "ro.product.flyme.model";


    public static boolean isEMUIOS() {
        try {
            BuildPropertiesUtils properties = BuildPropertiesUtils.getInstance();
            // Presence of any one key is enough; the values are not read.
            if (properties.containsKey(KEY_EMUI_API_LEVEL) || properties.containsKey(KEY_EMUI_VERSION_CODE) || properties.containsKey(KEY_MIUI_INTERNAL_STORAGE)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMIUIOS() {
        try {
            BuildPropertiesUtils properties = BuildPropertiesUtils.getInstance();
            if (properties.containsKey(KEY_MIUI_VERSION_CODE) || properties.containsKey(KEY_MIUI_VERSION_NAME) || properties.containsKey(KEY_MIUI_VERSION_NAME)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFlymeOS() {
        try {
            BuildPropertiesUtils properties = BuildPropertiesUtils.getInstance();
            if (properties.containsKey(KEY_FLYME_ICON_FALG) || properties.containsKey(KEY_FLYME_SETUP_FALG) || properties.containsKey(KEY_FLYME_PUBLISH_FALG) || properties.containsKey(KEY_FLYME_ID_FALG_MODEL)) {
                return true;
            } else if (properties.containsKey(KEY_FLYME_ID_FALG_KEY)) {
                String romName = properties.getProperty(KEY_FLYME_ID_FALG_KEY);
                if (!TextUtils.isEmpty(romName)) {
                    if (romName.contains("flyme")) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
