/*
 * Three static answers for the wallpaper routes: whether shared storage is mounted for the export
 * route, whether a fallback exists, and how to open the system wallpaper picker.
 */
package com.mivorio.dev738650.app838543;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

/**
 * The parts of the wallpaper routes that depend on the device rather than on the screen.
 */
public final class WallpaperHelper {
    /**
     * Whether releases before API 9 still take the "set as" chooser route. That route exports the
     * photo to shared storage first, so it is taken only while that storage is mounted.
     */
    public static boolean forceChooser() {
        // Only an exact MEDIA_MOUNTED counts; read-only or removed storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The only fallback is the system's wallpaper picker, which lets the user choose some other
     * wallpaper rather than this photo, so where no app takes the chooser the screens set the photo
     * straight from the asset instead.
     */
    public static boolean hasFallback() {
        // Always false, so a caller that checks it first does not open the picker.
        return false;
    }

    public static void startFallback(Activity activity) {
        // ACTION_SET_WALLPAPER opens the system picker with no photo attached.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
