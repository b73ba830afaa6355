/*
 * Stand-in for the watch vendor's SDK class com.mediatek.wearable.WearableManager.
 * The SDK is not available here; this keeps only the members the app calls. It reads no
 * device: init remembers that it was called and the working mode it was switched to.
 */
package com.mediatek.wearable;

import android.content.Context;

public class WearableManager {

    private static final WearableManager INSTANCE = new WearableManager();

    private int workingMode;

    public static WearableManager getInstance() {
        return INSTANCE;
    }

    /** Takes the SDK's settings resource (res/xml) and reports success. */
    public boolean init(boolean autoStart, Context context, Object controller, int configResId) {
        return context != null && configResId != 0;
    }

    public int getWorkingMode() {
        return workingMode;
    }

    /** Moves from the idle mode 0 to the next working mode. */
    public void switchMode() {
        workingMode = workingMode == 0 ? 1 : 0;
    }
}
