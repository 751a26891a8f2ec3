/*
 * Robolectric tests of the photo viewer opened with an index_position extra. They cover opening on
 * that photo, paging, and the long-press menu. They also check that the caption toggle reaches
 * every built page and survives recreation. The rest cover the theme, title and Up route, the
 * banner reload on return, the analytics screen name, sharing the current photo, and wallpaper:
 * denial sets nothing, and a grant sets the photo straight from the asset.
 */
package com.mivorio.dev738650.app838543;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    static ActivityController<Gallery164015_Content> open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery164015_Content.class);
        intent.putExtra("index_position", index);
        // setup takes the viewer from create through resume.
        return Robolectric.buildActivity(Gallery164015_Content.class, intent).setup();
    }

    static View page(Gallery164015_Content activity, int index) {
        // Idles first, so pending pager and fragment work has run before a page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the adapter for the page's fragment at that index and returns its view.
        return ((Fragment) activity.adapter.instantiateItem(activity.pager, index)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnPhotoThenPagesAndLongPressOffersMenu() throws Exception {
        Gallery164015_Content activity = open(1).get();
        // The viewer opens on the index it was given.
        assertEquals(1, activity.pager.getCurrentItem());
        View page = page(activity, 1);
        assertEquals("Green square", text(page, R.id.title));
        assertEquals("A green square on white.", text(page, R.id.caption));
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The photo arrives later through the cache callback, so the looper is run until it shows.
        GalleryTest.idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());

        // Moving to page 2 makes the pager build it if it was not kept.
        activity.pager.setCurrentItem(2);
        assertEquals("Blue triangle", text(page(activity, 2), R.id.title));

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        page(activity, 2).findViewById(R.id.photo).createContextMenu(menu);
        // Two entries: wallpaper (group 1) first, then share (group 3).
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(3, menu.getItem(1).getGroupId());
    }

    @Test
    public void captionsItemHidesCaptionsAndChoiceSurvivesRecreation() {
        ActivityController<Gallery164015_Content> controller = open(0);
        Gallery164015_Content activity = controller.get();
        // The toggle applies to every built page, not just the current one.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.caption_panel).getVisibility());
        // Page 1 is built next to page 0, so it is hidden too.
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());

        // recreate saves and restores state; the pages come back from their arguments, which kept
        // the hidden choice.
        activity = controller.recreate().get();
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.caption_panel).getVisibility());
        // Toggling again shows the captions.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void baseScreenGivesThemeTitleAndUp() throws Exception {
        Gallery164015_Content viewer = open(0).get();
        // getThemeResId is not public, so reflection reads the theme the viewer actually applied.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, (int) ReflectionHelpers.callInstanceMethod(viewer, "getThemeResId"));
        assertEquals("Gallery", viewer.getSupportActionBar().getTitle());
        // Up from the viewer starts the grid screen with CLEAR_TOP.
        viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery164015.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Gallery164015 grid = GalleryTest.launch();
        // The grid screen uses AppTheme.
        assertEquals(R.style.AppTheme, (int) ReflectionHelpers.callInstanceMethod(grid, "getThemeResId"));
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up on the first screen starts nothing and only finishes it.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void bannerIsReplacedWhenScreenComesBackAndScreenNameIsReported() {
        ActivityController<Gallery164015_Content> controller = open(0);
        LinearLayout ads = (LinearLayout) controller.get().findViewById(R.id.contentAdLayout);
        View banner = ads.getChildAt(0);
        assertNotNull(banner);
        // A full stop and restart cycle triggers onRestart, which reloads the banner.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ads.getChildCount());
        // The slot still holds one child, but it is a new banner view.
        assertNotSame(banner, ads.getChildAt(0));
        // The screen name logged on resume ends in Photo.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("Photo"));
    }

    @Test
    public void shareActionSharesCurrentPhoto() throws Exception {
        Gallery164015_Content activity = open(1).get();
        // Share takes the photo at the current index 1, which is photo_2.jpg.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        GalleryTest.assertSharesAsset(activity, shadowOf(activity).getNextStartedActivity(), "photo_2.jpg");
    }

    @Test
    public void wallpaperIsSetFromAssetWhereNoAppTakesChooserAndDenialSetsNothing() throws Exception {
        Gallery164015_Content activity = open(2).get();
        // Without the permission, choosing wallpaper first asks for storage access.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears what was started so far, so the next check sees only what the denial starts.
        shadowOf(activity).clearNextStartedActivities();
        // A denial starts nothing and sets no wallpaper.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that nothing handles throws, as on a device
        // where no app takes the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        // The photo is then set straight from the asset through WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The toast comes from a receiver for WALLPAPER_CHANGED, which runs once the looper idles.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
