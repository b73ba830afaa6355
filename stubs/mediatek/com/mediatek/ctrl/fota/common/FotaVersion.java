/*
 * Stand-in for the watch vendor's SDK class com.mediatek.ctrl.fota.common.FotaVersion.
 * The app only names the type in a callback it never receives.
 */
package com.mediatek.ctrl.fota.common;

public class FotaVersion {
}
