package com.mivorio.dev738650.app838543;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Starts the app as a launcher would: the activity that the manifest names for MAIN/LAUNCHER. */
    static Gallery164015 launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return (Gallery164015) Robolectric.buildActivity(cls, main).setup().get();
    }

    @Test
    public void startShowsTitledGridOfThumbnailsAndBanner() throws Exception {
        Gallery164015 activity = launch();
        assertEquals("Gallery", activity.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);

        long end = System.currentTimeMillis() + 5000;
        int loaded = 0;
        while (loaded < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            loaded = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
                if (thumbnail.getDrawable() != null) {
                    loaded++;
                }
            }
            Thread.sleep(10);
        }
        assertEquals(3, loaded);
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
    }
}
