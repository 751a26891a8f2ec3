/*
 * Shared base for the app's screens. onCreate applies the theme before super.onCreate, lets the
 * subclass set its layout, and then may show an interstitial. onResume logs the screen name and
 * onRestart calls refreshAds. Up navigates to the first class named by getActivityClasses.
 * setupToolbar is not called here, so a subclass calls it after its layout, which must contain
 * R.id.toolbar, has been set.
 */
package com.mivorio.dev738650.app838543;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of both screens: the theme, the content layout, the toolbar with its title and Up, the ads
 * and the screen name for analytics. Each screen fills in the hooks.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Decides whether a screen opens with an interstitial ad, for the option the screen passes.
     */
    public static final class InterstitialHelper {
        /**
         * Returns true for any non-null option except the exact string "none", so a differently
         * cased "None" still shows the ad.
         */
        public final boolean shouldShow(Activity activity, String option) {
            return option != null && !"none".equals(option);
        }
    }

    /**
     * Fully qualified class names; element 0 is the Up target, so the array must not be empty or
     * Up throws.
     */
    protected abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract String getAnalyticsTrackerScreenName();

    protected abstract void setContentLayout();

    protected abstract boolean shouldShowInterstitial();

    protected boolean isHomeActivity() {
        return false;
    }

    protected boolean isContentActivity() {
        return false;
    }

    protected int getThemeStyle() {
        // Content screens get DetailOverrides_UnpinnedNoImage and every other screen gets
        // AppTheme, unless a subclass overrides this.
        return isContentActivity() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.AppTheme;
    }

    /**
     * Called when the screen comes back into view; screens reload their banner here.
     */
    public void refreshAds() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views inflated afterwards pick
        // it up.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentLayout();
        // The interstitial opens on every creation, including recreation after a rotation,
        // whenever the subclass says yes.
        if (shouldShowInterstitial()) {
            AdLoader.showInterstitial(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics is not rebuilt here: the screen view is logged.
        Log.i("Analytics", "screen: " + getAnalyticsTrackerScreenName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped screen comes back, not on first start, so the banner
        // is reloaded only then.
        refreshAds();
    }

    protected void setupToolbar() {
        // The toolbar is looked up by id, so this needs the content layout to have been set
        // already.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getActivityTitle());
        // The home screen shows no Up arrow; every other screen does.
        actionBar.setDisplayHomeAsUpEnabled(!isHomeActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        try {
            // Up goes to the first screen of the app, resolved by name.
            Class<?> cls = Class.forName(getActivityClasses()[0]);
            // On the first screen itself nothing is started, and the screen just finishes.
            if (cls != getClass()) {
                Intent intent = new Intent(this, cls);
                // CLEAR_TOP removes the screens above an existing first screen from the back
                // stack, instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.start(this, intent);
            }
        } catch (ClassNotFoundException e) {
        }
        // Finishes in every case, including when the class name cannot be resolved.
        finish();
        return true;
    }
}
