/*
 * Shows asset photos in a swipeable pager and lets the user toggle captions, share the current
 * photo or set it as wallpaper. The photos come from a string-array resource, and the adapter
 * builds one viewer fragment per position from three parallel arrays: files, titles and captions.
 * The caption toggle lives in captionState. It is saved across recreation and pushed to fragments
 * on page changes, and through the weak references the adapter keeps. Wallpaper requests first
 * pass the storage-write permission check. They then either stream the asset straight to
 * WallpaperManager, or copy it to public storage and offer a "set as" chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while a direct
 * set is pending.
 */
package com.mivorio.dev738650.app838543;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery164015_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Held statically, so every instance of this activity shares one helper;
     * shouldShowInterstitial asks it with this activity and the key "none".
     */
    private static MivorioActivity.InterstitialHelper activityHelper = new MivorioActivity.InterstitialHelper();
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int currentIndex = -1;
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" extra instead of the first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Starts false when AndroidVersionUtil.isWallpaperBlocked() holds, which hides every wallpaper
     * entry point.
     */
    private boolean wallpaperEnabled = !AndroidVersionUtil.isWallpaperBlocked();
    /**
     * Gates the share entries in both menus as well as createShareIntent itself.
     */
    private boolean shareEnabled = true;
    /**
     * When false, the captions option is removed from the options menu; it also seeds
     * captionState.
     */
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
     * the receiver, so the success toast appears only for wallpapers this activity set directly.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so captionsEnabled already holds its value
     * here; onCreate overwrites this from saved state when there is any.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Created in onCreate before the adapter is attached, because getItem hands this same cache to
     * every fragment.
     */
    private ImageCache imageCache = null;

    private static String buildUniqueFileUrl(String path, String name, String ext) {
        File file = new File(path, name + ext);
        int counter = 0;
        String uniqueName = name + ext;
        while (file.exists()) {
            counter++;
            uniqueName = name + counter + ext;
            file = new File(path, uniqueName);
        }
        return "file://" + path + File.separator + uniqueName;
    }

    /**
     * Indices outside the adapter range are ignored, so callers can pass index + 1 on the last
     * page. instantiateItem returns the fragment the adapter already holds for that position and
     * refreshes its weak reference in fragmentRefs.
     */
    private void updateFragment(int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < adapter.getCount()) {
            PhotoViewerFragment item = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
            if (item != null) {
                item.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress, both the page being left and the page sliding in (index +
        // 1) get the current caption state, without animation.
        updateFragment(index, captionState, false);
        updateFragment(index + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        updateFragment(position, captionState, false);
    }

    /**
     * Required by the listener interface; scroll state changes need no handling here.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Copies in 8 KB chunks until read returns -1. An IOException is printed and rethrown to the
     * caller. Closing the buffered output in the finally block is what flushes the last partial
     * chunk, so the target file is complete only once both closes have run.
     */
    private static void copyAsset(AssetFileDescriptor source, File target) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(source.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(target));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null for an empty asset path. In wallpaper mode the copy is always named "wallpaper"
     * with the asset's extension; otherwise it keeps the asset's own name. For example, the asset
     * .../sunset.png becomes wallpaper.png, or wallpaper1.png if that name is taken. The
     * destination Uri is returned whether or not the copy succeeds, and setWallpaper checks
     * file.exists() before using it.
     */
    private Uri prepareImageFile(int position, boolean forWallpaper) {
        File file;
        String photoPath = getPhotoPath(position);
        if (photoPath == "") {
            return null;
        }

        Uri imgUri = Uri.parse(photoPath);
        if (imgUri == null) {
            return null;
        }

        String fileName = imgUri.getLastPathSegment();
        // The extension keeps its dot: "sunset.png" yields ".png".
        String ext = fileName.substring(fileName.lastIndexOf("."));
        if (forWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                ext = ".jpg";
            } else {
                ext = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            ext = ".jpg";
        }

        // API 8 and later use the shared public Pictures directory; older versions build the same
        // Pictures path by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Rasta Wallpaper");
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Rasta Wallpaper");
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        String absolutePath = file.getAbsolutePath();
        // buildUniqueFileUrl picks a name not yet on disk, so earlier copies are never
        // overwritten.
        String fileUrl = absolutePath != null ? buildUniqueFileUrl(absolutePath, fileName, ext) : null;
        Uri uri = fileUrl != null ? Uri.parse(fileUrl) : null;

        if (uri != null) {
            file = new File(uri.getPath());
        } else {
            file = null;
        }

        if (file != null) {
            try {
                copyAsset(getResources().getAssets().openFd(photoPath), file);
                // Asks the media scanner to index the new file, so it shows up in galleries and
                // can get a MediaStore row.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                return uri;
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed so the caller finds no file.
                file.delete();
            }
        }
        return uri;
    }

    /**
     * Builds an image/jpeg SEND intent whose stream Uri is the app's FileAssetProvider authority
     * followed by the asset path, and wraps it in a chooser. Returns null when sharing is disabled
     * or the position has no photo; onContextItemSelected checks for that null before starting it.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent intent;
            if (shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra("android.intent.extra.STREAM",
                            Uri.parse("content://com.mivorio.dev738650.app838543.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }

            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Re-reads the resource array on each call, and returns "" for an out-of-range index. For
     * example, index 2 with files {"a.jpg","b.jpg","c.jpg"} gives
     * "Gallery164015/gallery_838543_738650_164015/c.jpg". The result is a path inside the APK
     * assets, used by AssetManager.open/openFd and in the share Uri. getItem builds the same
     * prefix, so the two must stay in step.
     */
    private String getPhotoPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery164015_photo_files);

        if (index < 0 || index >= files.length || files[index] == "") {
            return "";
        }

        return "Gallery164015/gallery_838543_738650_164015/" + files[index];
    }

    /**
     * Two routes. Below API 9, when WallpaperHelper does not force the chooser, the asset stream
     * goes straight to WallpaperManager. Otherwise the photo is copied to public storage, given a MediaStore row
     * and offered through an ATTACH_DATA "set as" chooser.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.forceChooser()) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // Raised before setStream because the system sends WALLPAPER_CHANGED once
                        // the stream is applied, and the receiver only toasts while this flag is
                        // true.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        // Success shows no toast here; the receiver shows it when the change
                        // broadcast arrives.
                        return;
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else if (wallpaperEnabled) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // The flag passed in is true on this branch, so the copy is always named
                    // wallpaper<N>.<ext>.
                    Uri imageUri = prepareImageFile(index, wallpaperEnabled);
                    File file = new File(imageUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    Uri uri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", absolutePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    // The cursor is closed after both branches, so it is released whether or not a
                    // row was found.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the receiving app read and write access to the Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles ATTACH_DATA, the helper's fallback screen is
                            // tried first.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.startFallback(this);
                                return;
                            }
                            // No "set as" handler: set the wallpaper directly from the asset
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        return;
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                return;
                            } catch (NullPointerException npe) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Request code 2 is stored in a field so the rationale dialog's listener uses the same code
     * that onRequestPermissionsResult checks. If the permission is already granted, the wallpaper
     * is set for the current page at once. Otherwise, when a rationale should be shown, an
     * OK/Cancel dialog shares one listener, and only OK requests the permission.
     */
    private void requestStoragePermission() {
        this.permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button than the positive one dismisses without requesting.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery164015_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery164015_Content.this.permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(getString(R.string.file_save_permission_request))
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // Without a rationale the system request is made directly; its result also comes
                // back through onRequestPermissionsResult with code 2.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    protected final boolean isContentActivity() {
        return true;
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        return activityHelper.shouldShow(this, "none");
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery164015_activity_title);
    }

    @Override
    protected final String getAnalyticsTrackerScreenName() {
        return "Photo";
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Maps both unpinned detail styles to their pinned counterparts, so this screen always uses a
     * pinned layout; any other style passes through unchanged.
     */
    @Override
    protected final int getThemeStyle() {
        int theme = super.getThemeStyle();
        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return theme;
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // After the base refresh, the content-placement ad is reloaded into this screen's ad
        // container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id set in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
     * 2 is consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (!wallpaperEnabled) {
                        return true;
                    } else {
                        // Wallpaper always goes through the permission check, which ends in
                        // setWallpaper once access is granted.
                        requestStoragePermission();
                        return true;
                    }
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters here. captionState is restored and imageCache created before
        // setAdapter, because the adapter's first getItem calls read both.
        super.onCreate(savedInstanceState);
        setupToolbar();
        if (savedInstanceState != null) {
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionState = this.captionsEnabled;
        }
        this.imageCache = ImageCache.create(this);
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels; at density 2.0 this is 32 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int positionFromIntent = (extras != null ? extras.getInt("index_position", -1) : -1);

            if (positionFromIntent != -1) {
                // Jumps without animation, so the pager opens directly on the requested photo.
                this.pager.setCurrentItem(positionFromIntent, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * Items are added only for enabled features, using group ids 1 (wallpaper) and 3 (share),
     * which onContextItemSelected reads back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the caption and wallpaper entries when those features are off, then appends a share
     * item. The share item uses R.id.share, so onOptionsItemSelected handles it, and it is always
     * shown as an action with a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled && (item = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.captions:
                // The current page's caption animates. Every other fragment still reachable
                // through fragmentRefs is updated without animation. References that have been
                // cleared yield null and are skipped; fragments created later pick up captionState
                // in getItem.
                this.captionState = !this.captionState;

                int currentItem = pager.getCurrentItem();
                updateFragment(currentItem, this.captionState, true);

                for (int i = 0; i < this.adapter.getCount(); i++) {
                    PhotoViewerFragment fragment;
                    if (this.adapter.fragmentRefs.get(i) != null) {
                        fragment = (PhotoViewerFragment) this.adapter.fragmentRefs.get(i).get();
                    } else {
                        fragment = null;
                    }

                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionVisible(this.captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                return true;
            case R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 belongs to requestStoragePermission; any other code is passed to the superclass.
        switch (requestCode) {
            case 2:
                // grantResults can be empty when the request is interrupted. A denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key falls back to true, matching the default used in onCreate.
        if (savedInstanceState != null) {
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", this.captionState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending. WALLPAPER_CHANGED
     * broadcasts that arrive while no direct set is pending, for example after a chooser-based
     * set, show nothing.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The page count is the length of the photo-files array. fragmentRefs maps each position to a
     * weak reference to the last fragment created there, so the activity can reach live fragments
     * without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery164015_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            String[] files;
            String[] titles;
            String[] captions;
            // The three arrays are read at the same index, so position N takes the Nth file, title
            // and caption.
            Resources resources = getResources();

            if (resources != null) {
                files = resources.getStringArray(R.array.Gallery164015_photo_files);
                titles = resources.getStringArray(R.array.Gallery164015_photo_titles);
                captions = resources.getStringArray(R.array.Gallery164015_photo_captions);
            } else {
                return null;
            }

            if (files == null || titles == null || captions == null) {
                return null;
            } else {

                // Each new fragment starts with the current caption state and the activity's
                // shared image cache.
                return PhotoViewerFragment.newInstance("Gallery164015/gallery_838543_738650_164015/" + files[position], titles[position], captions[position], captionState, imageCache);
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any earlier reference for this position is cleared before it is replaced.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                if (this.fragmentRefs.get(position) != null) {
                    this.fragmentRefs.get(position).clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(fragment));
            }
            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but its map entry stays, so later lookups find an entry
            // whose get() returns null.
            super.destroyItem(container, position, object);
            if (this.fragmentRefs.get(position) != null) {
                this.fragmentRefs.get(position).clear();
            }
        }
    }
}
