package android.app.wallpaper;

/**
 * Host only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 type in a method, so
 * WallpaperManager cannot even load on SDK 35's android-all without it. Never used otherwise.
 */
public final class WallpaperDescription {
}
