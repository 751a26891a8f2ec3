/*
 * Shows the bundled asset photos as a scrolling grid: a tap opens a detail screen, and a long
 * press offers a context menu to set the photo as wallpaper or share it. onCreate sizes the
 * columns from the display and attaches a PhotoAdapter, which loads thumbnails through ImageCache
 * and reports taps back through PhotoClickListener. Each context menu item id carries the adapter
 * position and its group id picks the action. Setting a wallpaper first needs the storage write
 * permission, so the position waits in selectedPosition until the permission result arrives. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set.
 */
package com.mivorio.dev738650.app838543;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery164015 extends MivorioActivity implements PhotoClickListener {


    /**
     * Static, so one helper is shared by every instance of this screen; shouldShowInterstitial
     * asks it with the key "none".
     */
    private static MivorioActivity.InterstitialHelper helper = new MivorioActivity.InterstitialHelper();

    /**
     * -1 marks the id as not loaded yet; onCreate fills it from AppConfig only in that case.
     */
    int contentId = -1;

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Both are computed once in onCreate; columnWidth also becomes the square thumbnail size
     * passed to the adapter.
     */
    private int columnWidth = 0;
    private int spanCount = 0;


    /**
     * Any value other than 0 or 1 falls back to a linear list, and only the grid gets the spacing
     * decoration.
     */
    private int layoutType = 1; // 0 = LinearLayoutManager, 1 = GridLayoutManager

    /**
     * Static and evaluated once when the class loads; the static nested view holder reads this and
     * shareEnabled to decide which context menu entries to add.
     */
    private static boolean wallpaperEnabled = !AndroidVersionUtil.isWallpaperBlocked();
    private static boolean shareEnabled = true;

    private int lastIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast appears only while such a write is outstanding.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();

    /**
     * Reacts to the system wallpaper-changed broadcast that this activity registers for in
     * onCreate.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Clearing the flag keeps later wallpaper changes made elsewhere from showing the
                // toast again.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Holds 2 while the rationale dialog is open, because the dialog listener reads it later to
     * issue the permission request.
     */
    int permissionRequestCode;

    private Uri exportImage(int position, boolean forWallpaper) {
        String assetPath = getAssetPath(position);

        Uri dest = null;

        if (assetPath != "") {

            if (assetPath != null) {
                Uri src = Uri.parse(assetPath);
                if (src != null) {
                    String file = src.getLastPathSegment();
                    // The extension keeps its dot, for example "photo_01.png" gives ".png".
                    String ext = file.substring(file.lastIndexOf("."));
                    // For wallpapers the base name is replaced but the extension kept, so
                    // "photo_01.png" is exported as "wallpaper.png", then "wallpaper1.png" and so
                    // on.
                    if (forWallpaper) {
                        if ((file != null) && !"".equals(file)) {
                            ext = file.substring(file.lastIndexOf("."));
                            file = "wallpaper";

                        } else {
                            file = "wallpaper";
                            ext = ".jpg";
                        }
                    } else if ((file == null) || "".equals(file)) {
                        file = "image";
                        ext = ".jpg";
                    }

                    File exports;
                    // From FROYO on, the system supplies the public Pictures directory; older
                    // versions build the same path from the external storage root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        exports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Rasta Wallpaper");
                    } else {
                        // before Build.VERSION_CODES.FROYO
                        exports = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Rasta Wallpaper");
                    }
                    // The result of mkdirs is not checked; if the folder cannot be created, the
                    // copy below throws an IOException that is caught.
                    if (!exports.exists()) {
                        exports.mkdirs();
                    }

                    String filePath = exports.getAbsolutePath();

                    if (filePath != null) {
                        filePath = uniqueFileUri(filePath, file, ext);
                    }

                    if (filePath != null) {
                        dest = Uri.parse(filePath);
                        if (dest != null) {
                            File exportFile = new File(dest.getPath());
                            if (exportFile != null) {
                                try {
                                    // openFd only works for assets stored uncompressed in the
                                    // package; otherwise it throws FileNotFoundException, an
                                    // IOException, and the catch below handles it.
                                    copyAsset(getResources().getAssets().openFd(assetPath), exportFile);
                                    // MediaStore scan
                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
                                    // The scan runs in the background, so the MediaStore lookup in
                                    // setAsWallpaper may not find the file yet and falls back to
                                    // inserting its own row.
                                    sendBroadcast(scanIntent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A partial copy is removed so the caller finds no file.
                                    exportFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
        return dest;
    }

    private static String uniqueFileUri(String path, String name, String ext) {
        String uniqueName = name + ext;
        File f = new File(path, uniqueName);
        int c = 0;
        while (f.exists()) {
            c++;
            uniqueName = name + c + ext;
            f = new File(path, uniqueName);
        }
        return "file://" + path + File.separator + uniqueName;
    }

    /**
     * Copies an given asset FileDescriptor to a new file indicated by the passed File object.
     *
     * @param src  Source of file to copy
     * @param dest Destination for new file.
     * @throws IOException
     */
    private static void copyAsset(AssetFileDescriptor src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192]; // 8K chunks
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int i;
            // read returns the number of bytes it filled, so only that many are written; the last
            // chunk is usually shorter than the buffer.
            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so that exportImage's catch deletes the partial file.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output flushes its remaining bytes, so a late write
                    // failure also surfaces here as an IOException.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path in the gallery folder, returning "" when the array
     * entry is empty. The position must lie inside the photo_files array. The adapter draws
     * thumbnails from photo_index_files, so a tapped cell picks the matching photo here only when
     * both arrays list photos in the same order.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        String files[] = getResources().getStringArray(R.array.Gallery164015_photo_files);
        if (files[position] != "") {
            assetPath = "Gallery164015/gallery_838543_738650_164015/" + files[position];
        }
        return assetPath;
    }

    /**
     * Two routes are used. From GINGERBREAD on, or when WallpaperHelper.forceChooser() says so,
     * the asset is exported, registered with MediaStore and offered to a chooser. On older
     * versions the asset stream is written straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        String assetPath;
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.forceChooser())) {
                if (wallpaperEnabled) {
                    assetPath = getAssetPath(position);
                    if (assetPath != "") {

                        // wallpaperEnabled is always true at this point, so the export is named as
                        // a wallpaper file.
                        Uri chosenImage = exportImage(position, wallpaperEnabled);
                        File chosenImageFile = new File(chosenImage.getPath());
                        if (chosenImageFile != null) {

                            String pathToImageFile = chosenImageFile.getAbsolutePath();
                            // Looks for an existing MediaStore row whose DATA column equals the
                            // exported file path, to reuse its id in a content Uri.
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                    new String[]{pathToImageFile}, null);
                            Uri createdImage = null;
                            if (cursor != null && cursor.moveToFirst()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                createdImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            } else if (chosenImageFile.exists()) {
                                ContentValues value = new ContentValues();
                                value.put(MediaStore.Images.Media.DATA, pathToImageFile);
                                createdImage = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            // The chooser is offered only when a content Uri was found or created;
                            // otherwise nothing happens.
                            if (createdImage != null) {
                                // ATTACH_DATA with an image content Uri lets the user pick any app
                                // that accepts an image to apply. The grant flags let that app
                                // open the Uri, and the "mimeType" extra repeats the type for
                                // receivers that read it there.
                                Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                                intent.setDataAndType(createdImage, "image/*");
                                intent.putExtra("mimeType", "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                                // NEW_TASK lets the chooser start as its own task.
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                try {
                                    startActivity(chooser);

                                } catch (ActivityNotFoundException anfe) {
                                    // When no app handles the chooser, WallpaperHelper's fallback
                                    // is tried first; only without one is the asset written
                                    // directly.
                                    if (WallpaperHelper.hasFallback()) {
                                        WallpaperHelper.startFallback(this);
                                        return;
                                    }
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // The flag is set before setStream, so the
                                                // wallpaper-changed broadcast that the write
                                                // triggers finds it set.
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(assetPath);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                try {
                                                    wm.setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                            } catch (IOException e) {
                                                // Clearing the flag on failure keeps a later
                                                // wallpaper change made elsewhere from showing the
                                                // success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // the fallback is skipped silently
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older versions without the chooser write the asset stream straight to the
                // wallpaper with the same pending-flag handling.
                assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(stream);
                        } finally {
                            stream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Invoked when a photo is clicked or tapped
    @Override
    public final void onPhotoClick(int index) {
        // The detail activity is resolved by class name at run time and gets the tapped position
        // as "index_position". CLEAR_TOP reuses an existing instance in the back stack, and a
        // missing class leaves the tap with no effect.
        try {
            Class cls = Class.forName("com.mivorio.dev738650.app838543.Gallery164015_Content");
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Supplies the grid cells: one per entry in the photo_index_files array, each a square
     * thumbnail of thumbnailSize pixels whose taps go to clickListener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;
        int photoFilesArrayId = R.array.Gallery164015_photo_index_files;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            // Each adapter creates its own cache, which serves thumbnails to every cell it binds.
            this.imageCache = ImageCache.create(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        /**
         * Holds one cell's thumbnail and forwards its tap and long press; the position is read
         * when the event happens, not stored at bind time.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id, and the group id picks the action
                // (1 wallpaper, 3 share); onContextItemSelected reads both back.
                int index = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a cell is
                    // being removed or rebound, and that value is passed on unchanged.
                    int index = getAdapterPosition();
                    clickListener.onPhotoClick(index);
                }
            }

            public PhotoViewHolder(View v, int thumbnailSize, PhotoClickListener clickListener) {
                super(v);
                this.clickListener = clickListener;
                v.setOnClickListener(this);
                // The long-press menu is attached only when at least one action is enabled, so an
                // empty menu never opens.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Square thumbnails whose side is the column width computed in onCreate, so
                    // they fill their grid cells.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    this.thumbnail.setLayoutParams(layoutParams);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            // build and return ViewHolder
            PhotoViewHolder vh = new PhotoViewHolder(v, thumbnailSize, clickListener);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            PhotoViewHolder vh = (PhotoViewHolder) viewHolder;
            if (vh != null) {
                if (vh.thumbnail != null) {

                    // Built with the same folder prefix that getAssetPath uses, but from the index
                    // array.
                    String imageFile = "Gallery164015/gallery_838543_738650_164015/" + photoFiles[index];

                    ThumbnailLoadTask task = new ThumbnailLoadTask(vh.thumbnail, imageFile);
                    // The tag records which path the view is waiting for; it is cleared when the
                    // cache already had the image.
                    vh.thumbnail.setTag(imageFile);
                    // When load returns null, filling the view is left to the task passed in.
                    BitmapDrawable bmd = imageCache.load(imageFile, task);
                    if (bmd != null) {
                        vh.thumbnail.setImageDrawable(bmd);
                        vh.thumbnail.setTag(null);
                    }
                }
            }
        }
    }

    @Override
    protected final String getAnalyticsTrackerScreenName() {
        // Name reported to analytics for this screen.
        return "Photo Index";
    }

    @Override
    public final void refreshAds() {
        // Reloads the content ad into the same layout that onCreate fills.
        super.refreshAds();
        LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public final String[] getActivityClasses() {
        // Class names come from the shared activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery164015_activity_title);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        // The shared static helper decides, with the key "none", whether an interstitial ad is
        // shown.
        return helper.shouldShow(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver is live for the whole
        // life of the activity.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (contentId == -1) {
            // Only loaded when still unset, so a value already set is kept.
            contentId = AppConfig.getContentId(this);
        }

        setupToolbar();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            float spacing = 4.0F;

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A column is a third of the shorter side. Example: on 1080x1920, min(360, 640) = 360,
            // 1080 / 360 gives exactly 3 columns and the width stays 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // round up
            spanCount = display.getWidth() / columnWidth;
            // Rounds the column count up when the width is not an exact multiple. Example: on
            // 1920x1080 the column is 360, 1920 / 360 = 5.33, so spanCount becomes 6.
            if (spanCount < (double) display.getWidth() / (double) columnWidth) {
                spanCount++;
            }

            // Spreads the width over the rounded-up count; in the 1920-wide example each column
            // becomes 320 pixels.
            columnWidth = display.getWidth() / spanCount;

            // Declares that the RecyclerView's own size does not change when its items change.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);

                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // create an Object for Adapter
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing of 4.0 is added only in grid mode; the linear layout gets no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
            }

            // set the adapter object to the Recyclerview
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // Loads the content ad once at creation; refreshAds repeats this later.
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; without it the receiver would leak after the
        // activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the only one used for the storage permission; selectedPosition was stored
        // before the request, so the wallpaper can be set once it is granted.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Keeps the chosen grid position across the asynchronous permission request and the rationale
     * dialog.
     */
    private int selectedPosition;

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the adapter position stored by the view holder; -1 means no valid
        // position and is passed to the base class.
        int index = menuItem.getItemId();
        if (index != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before any dialog or request, because the
                        // permission result and the dialog listener arrive later and read them.
                        permissionRequestCode = 2;
                        selectedPosition = index;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // When the system says a rationale should be shown, a dialog
                                // explains it first; only the positive button goes on to request
                                // the permission, and cancel does nothing.
                                final String message = this.getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery164015.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                permissionRequestCode);
                                                        break;
                                                }
                                            }
                                        };
                                final AlertDialog dialog = new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create();
                                dialog.show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // With the permission already granted, the wallpaper is set straight
                            // away.
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    break;
                // Group 2 has no action and the view holder never adds items to it.
                case 2:
                    break;
                case 3:
                    Intent intent = null;
                    if (shareEnabled) {
                        // The share intent is null when the asset path is empty, and then nothing
                        // starts.
                        intent = getImageShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        } else {
            return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Builds an ACTION_SEND chooser that shares the asset through a content Uri made of the app's
     * provider authority plus the asset path. It returns null when sharing is disabled or the
     * position has no asset. The type is always image/jpeg, whatever the file's extension.
     */
    private Intent getImageShareIntent(int index) {
        Intent sharingIntent = null;
        if (shareEnabled) {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");

            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev738650.app838543.provider.FileAssetProvider/" + assetPath));
                sharingIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
            } else {
                sharingIntent = null;
            }
        }

        return sharingIntent;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


}
