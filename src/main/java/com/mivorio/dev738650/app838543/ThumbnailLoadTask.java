/*
 * Links one pending image load to one ImageView, using the path stored in the view's tag to tell
 * whether the view still wants that image.
 */
package com.mivorio.dev738650.app838543;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded thumbnail on its view, unless the view has been recycled for another path since.
 */
public final class ThumbnailLoadTask implements ImageCache.LoadCallback {
    private final ImageView view;
    private final String path;

    public ThumbnailLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public final void onImageLoaded(BitmapDrawable image) {
        // A view retagged with another path, or whose tag is already cleared, does not match and
        // keeps its current image.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(image);
            // Clearing the tag makes a second delivery for the same path do nothing.
            view.setTag(null);
        }
    }
}
