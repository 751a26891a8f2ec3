/*
 * Reads the content id from the integer resource content_id of the given context.
 */
package com.mivorio.dev738650.app838543;

import android.content.Context;

public final class AppConfig {
    public static int getContentId(Context context) {
        return context.getResources().getInteger(R.integer.content_id);
    }
}
