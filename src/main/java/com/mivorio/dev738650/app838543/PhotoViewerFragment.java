/*
 * Shows one page of the photo viewer. newInstance stores the path, title, caption and caption
 * visibility in the arguments and hands over a shared ImageCache. onCreateView fills in the texts,
 * applies the visibility and asks the cache for the photo, which is set at once on a hit or later
 * through onImageLoaded. onDestroyView clears the view fields, so a late load or a caption toggle
 * leaves a destroyed view alone.
 */
package com.mivorio.dev738650.app838543;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, and a caption part with its title and caption.
 */
public class PhotoViewerFragment extends Fragment implements ImageCache.LoadCallback {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private ImageView photo;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The cache is kept only in this field and not in the arguments, so a fragment recreated
        // from saved state comes back without it.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        photo = (ImageView) view.findViewById(R.id.photo);
        captionPanel = view.findViewById(R.id.caption_panel);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        // No animation on first build; the panel simply starts in the stored state.
        setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);
        // A long press on the photo opens the host activity's context menu.
        registerForContextMenu(photo);

        // A page restored by the pager after recreation was not handed a cache.
        if (imageCache == null) {
            imageCache = ImageCache.create(getActivity());
        }
        // load returns the drawable on a cache hit; on a miss it returns null and calls
        // onImageLoaded later.
        BitmapDrawable image = imageCache.load(args.getString(PATH), this);
        if (image != null) {
            photo.setImageDrawable(image);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a load finishing after the view is gone does nothing, and the old views
        // are not kept alive.
        photo = null;
        captionPanel = null;
    }

    @Override
    public void onImageLoaded(BitmapDrawable image) {
        // Photo is null once the view is destroyed, and the image is then dropped.
        if (photo != null) {
            photo.setImageDrawable(image);
        }
    }

    /**
     * Kept in the arguments too, so a page that has no view yet, or is restored later, shows the
     * latest choice.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // The choice is written before the view check, so it is stored even when no view exists
        // yet.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
        // GONE also frees the panel's space in the layout, unlike INVISIBLE.
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
