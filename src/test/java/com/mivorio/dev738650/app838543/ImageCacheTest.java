/*
 * Tests the asynchronous image cache with thumbnail callbacks, the sampling decoder's sizes, and
 * that Glide picks up its configuration from the manifest.
 */
package com.mivorio.dev738650.app838543;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    /**
     * A bundled photo 320 px wide, as the decoder test's sizes show.
     */
    private static final String PHOTO = "Gallery164015/gallery_838543_738650_164015/photo_1.jpg";

    @Test
    public void queuedLoadCallsBackOnMainThreadThenHitsAtOnce() throws Exception {
        ImageCache cache = ImageCache.create(RuntimeEnvironment.getApplication());
        ImageView current = new ImageView(RuntimeEnvironment.getApplication());
        ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        current.setTag(PHOTO);
        recycled.setTag("another path");
        // A miss returns null and queues a background decode.
        assertNull(cache.load(PHOTO, new ThumbnailLoadTask(current, PHOTO)));
        // A second request for the same path while the decode runs also returns null. Its view is
        // tagged with another path, so its callback must leave it empty.
        assertNull(cache.load(PHOTO, new ThumbnailLoadTask(recycled, PHOTO)));
        GalleryTest.idleUntil(() -> current.getDrawable() != null);
        assertNotNull(current.getDrawable());
        // ThumbnailLoadTask clears the tag after setting the image.
        assertNull(current.getTag());
        assertNull(recycled.getDrawable());

        // Once cached, load answers at once, so no callback is needed and null is passed.
        BitmapDrawable hit = cache.load(PHOTO, null);
        // The cached bitmap keeps the photo's full 320 px width.
        assertEquals(320, hit.getBitmap().getWidth());
    }

    @Test
    public void decoderScalesDownByPowersOfTwoToFitBounds() throws Exception {
        // Bounds of 100x100 on the 320 px wide photo pick sample size 4, giving 80x60.
        Bitmap fitted = BitmapDecoder.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(PHOTO), 100, 100);
        assertEquals(80, fitted.getWidth());
        assertEquals(60, fitted.getHeight());
        // Zero bounds skip sampling, so the full width comes back.
        Bitmap whole = BitmapDecoder.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(PHOTO), 0, 0);
        assertEquals(320, whole.getWidth());
    }

    @Test
    public void glideFindsConfigurationInManifest() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Glide keeps its decode format in a private field, so reflection reads it;
        // PREFER_ARGB_8888 shows the manifest configuration was applied.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
    }
}
