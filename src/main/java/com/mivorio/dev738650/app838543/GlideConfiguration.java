package com.mivorio.dev738650.app838543;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Makes Glide prefer ARGB_8888 decoding, four bytes per pixel.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override  // com.bumptech.glide.d.a
    public final void a(GlideBuilder builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
