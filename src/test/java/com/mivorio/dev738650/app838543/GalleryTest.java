/*
 * Robolectric tests of the grid screen, started the way a launcher starts it. They cover the
 * titled grid of thumbnails and the banner, a tap opening the viewer on that index, and the
 * long-press menu for sharing. They also trace the wallpaper route through its permission dialog,
 * export to the pictures folder, media scan and set-as chooser. The helpers launch, idleUntil,
 * pick, read and assertSharesAsset are also used by the viewer and cache tests.
 */
package com.mivorio.dev738650.app838543;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Starts the app as a launcher would: the activity that the manifest names for MAIN/LAUNCHER. */
    static Gallery164015 launch() throws Exception {
        // setPackage limits the query to this app, so only its own launcher activity matches.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; without a MAIN/LAUNCHER activity in the manifest, get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so the grid is laid
        // out. The cast fails if the launcher activity is not Gallery164015.
        return (Gallery164015) Robolectric.buildActivity(cls, main).setup().get();
    }

    /** Runs the main looper until the images that the cache decodes off the main thread have arrived. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 5 seconds without failing; the caller's own assertion then reports what
        // is missing.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Sleeping gives the background decode time to finish before the queued main-thread
            // callbacks are drained.
            Thread.sleep(10);
            // idle runs the callbacks posted to the main thread, which is where loaded images
            // reach their views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startShowsTitledGridOfThumbnailsAndBanner() throws Exception {
        Gallery164015 activity = launch();
        // The title comes from getActivityTitle through setupToolbar.
        assertEquals("Gallery", activity.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The spacing decoration must be the first one the grid holds.
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);

        // Three children means every photo has a bound cell on screen, so all three loads can be
        // watched.
        assertEquals(3, grid.getChildCount());
        idleUntil(() -> thumbnailsLoaded(grid) == 3);
        assertEquals(3, thumbnailsLoaded(grid));
        // One child means the banner replaced whatever the slot held before.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    static int thumbnailsLoaded(RecyclerView grid) {
        int loaded = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A thumbnail counts as loaded once its ImageView holds any drawable.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                loaded++;
            }
        }
        return loaded;
    }

    @Test
    public void tapOpensViewerOnThatPhoto() throws Exception {
        Gallery164015 activity = launch();
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(1).performClick();
        // Robolectric records the started intent instead of opening the screen, so it can be read
        // back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery164015_Content.class.getName(), started.getComponent().getClassName());
        // Default -1 makes a missing extra fail instead of passing as index 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    /** Long-presses grid cell i and picks the entry of the given group (1 wallpaper, 3 share). */
    static void pick(Activity activity, View view, int group) {
        // A real menu builder, so the view's own context menu code fills it.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu calls the listener registered for this view, which fills the menu with
        // the screen's entries.
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                // Delivered straight to the activity as if the user tapped the entry; only the
                // group's first entry is ever used.
                activity.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        // Fails at once when the menu has no entry of that group.
        throw new AssertionError("no entry of group " + group);
    }

    static byte[] read(InputStream in) throws IOException {
        // Reads the stream to its end and closes it, so whole files can be compared byte for byte.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Checks a share chooser: an image/jpeg SEND whose stream the app's provider serves. */
    static void assertSharesAsset(Activity activity, Intent chooser, String file) throws IOException {
        // The share goes through a chooser that wraps the real SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String asset = "Gallery164015/gallery_838543_738650_164015/" + file;
        // The URI is the provider's authority followed by the asset path, which FileAssetProvider
        // opens after dropping the leading slash.
        assertEquals("content://com.mivorio.dev738650.app838543.provider.FileAssetProvider/" + asset, stream.toString());
        // Equal bytes show that the provider serves exactly the bundled asset.
        assertArrayEquals(read(activity.getAssets().open(asset)), read(activity.getContentResolver().openInputStream(stream)));
        // getType answers through the provider's guess from the .jpg extension.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
    }

    @Test
    public void longPressSharesPhoto() throws Exception {
        Gallery164015 activity = launch();
        // Cell 2 with group 3, the share entry, so photo_3.jpg is shared.
        pick(activity, ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(2), 3);
        assertSharesAsset(activity, shadowOf(activity).getNextStartedActivity(), "photo_3.jpg");
    }

    @Test
    public void longPressWallpaperAsksThenExportsAndOffersSetAs() throws Exception {
        Gallery164015 activity = launch();
        View cell = ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0);
        // With a rationale due, the screen explains itself in a dialog before it asks for the
        // permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        pick(activity, cell, 1);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the permission request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 belongs to the wallpaper route, and the result below must carry the same
        // code.
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Granted in the application first, so a permission check made inside the callback also
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The export lands in a Rasta Wallpaper folder in the public pictures directory as
        // wallpaper.jpg.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Rasta Wallpaper");
        File exported = new File(folder, "wallpaper.jpg");
        // The exported file holds exactly the first photo's bytes.
        assertArrayEquals(read(activity.getAssets().open("Gallery164015/gallery_838543_738650_164015/photo_1.jpg")), read(new FileInputStream(exported)));
        // A media scan broadcast is sent for the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity).getBroadcastIntents().get(0).getAction());
        // The file is also inserted into MediaStore with its path in the DATA column.
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(exported.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
        // Then a chooser is started that wraps ATTACH_DATA, the set-as action.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());

        // The permission is granted now, so a second pick exports at once without overwriting: the
        // name gets a counter, wallpaper1.jpg.
        pick(activity, cell, 1);
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }
}
