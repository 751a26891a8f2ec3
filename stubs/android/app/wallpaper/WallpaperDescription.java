package android.app.wallpaper;

/**
 * Stand-in for Android 16's WallpaperDescription, on the test class path only. Robolectric 4.18.1's
 * wallpaper shadow names this class in its methods, and Android 15 (the SDK the tests run on) lacks
 * it, so WallpaperManager could not load under Robolectric without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
