/*
 * Fills a screen's ad slot with a grey "Ad" banner, and shows a dismissable "Ad" dialog as an
 * interstitial. Both are plain views and dialogs, so they need nothing but the calling Activity.
 */
package com.mivorio.dev738650.app838543;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's SDK, which is not rebuilt here: a plain placeholder banner and a
 * plain placeholder interstitial.
 */
public final class AdLoader {
    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        // A screen without an ad slot gets no banner, and nothing fails.
        if (layout == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        // 50 dp in pixels for the current density, truncated: at density 2.0 the banner is 100 px
        // tall, at 1.5 it is 75 px.
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        // Clearing first keeps exactly one banner in the slot when a screen reloads it on return.
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public static void showInterstitial(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
    }
}
