/*
 * Stand-in for the TV library's camera class, which cannot be had here. It holds only the
 * callback that ScreenCaptureCallbackImpl calls.
 */
package com.selnolix.android.tv.common;

import android.graphics.Bitmap;

public class KKTVCamera {

    public interface TakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }
}
