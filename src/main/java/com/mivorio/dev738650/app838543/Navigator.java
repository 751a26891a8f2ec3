/*
 * Starts an activity from the given one; MivorioActivity's Up handling goes through this one call.
 */
package com.mivorio.dev738650.app838543;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
