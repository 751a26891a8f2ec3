/*
 * Callback for a tap on a photo, given that photo's index.
 */
package com.mivorio.dev738650.app838543;

public interface PhotoClickListener {
    void onPhotoClick(int index);
}
