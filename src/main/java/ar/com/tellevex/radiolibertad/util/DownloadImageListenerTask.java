/*
 * Delivers the base task's Bitmap to a callback on the main thread. onSuccess also receives null
 * when loading failed, so the listener must check for it.
 */
package ar.com.tellevex.radiolibertad.util;

import android.content.Context;
import android.graphics.Bitmap;

public class DownloadImageListenerTask extends DownloadImageBaseTask {

    public interface DownloadSuccessListener {
        public void onSuccess(Bitmap bitmap);
    }

    private DownloadSuccessListener mListener;

    public DownloadImageListenerTask(Context context, DownloadSuccessListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        mListener.onSuccess(result);
    }

}
