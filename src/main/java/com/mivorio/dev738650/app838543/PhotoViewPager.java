/*
 * A ViewPager with only the attribute constructor, the one layout inflation calls.
 */
package com.mivorio.dev738650.app838543;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
