/*
 * Tells wallpaper code whether the running release is too old for any wallpaper route.
 */
package com.mivorio.dev738650.app838543;

import android.os.Build;

public final class AndroidVersionUtil {
    /**
     * WallpaperManager, which every wallpaper path uses, came with Android 2.0 (API 5).
     */
    public static boolean isWallpaperBlocked() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
