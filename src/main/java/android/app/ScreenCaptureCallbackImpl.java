/*
 * Binder callback for a screen capture that passes the bitmap it receives to a local picture
 * callback and logs which case occurred. The callback is stored at construction and used for every
 * later result.
 */
package android.app;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.selnolix.android.tv.common.KKTVCamera;

public class ScreenCaptureCallbackImpl extends ISelnolixScreenCaptureCallback.Stub {

    final static String TAG="ScreenCaptureCallbackImpl";
    KKTVCamera.TakePictureCallback takePictureCallback;

    public ScreenCaptureCallbackImpl(KKTVCamera.TakePictureCallback takePictureCallback) {
        Log.d("SC","KKCommonManager new ScreencapCallbackImpl");
        this.takePictureCallback = takePictureCallback;
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) throws RemoteException
    {
        Log.d("SC", "ScreenCaptureCallbackImpl onPictureTaken");
        Log.d("SC", "ScreenCaptureCallbackImpl onPictureTaken");
        // Both branches send the same value on, so the local callback gets null when no bitmap
        // arrived; only the log line differs.
        if(bitmap!=null){
            Log.d("SC","bitmap != null");
            takePictureCallback.onPictureTaken(bitmap);
        }else{
            Log.d("SC","bitmap = null");
            takePictureCallback.onPictureTaken(null);
        }
    }
}
