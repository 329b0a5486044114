/*
 * Shows the base task's downloaded or cached Bitmap in one ImageView. A null result from a failed
 * load is passed to setImageBitmap as it is.
 */
package ar.com.tellevex.radiolibertad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class DownloadImageViewTask extends DownloadImageBaseTask {

    private ImageView mImageView;

    public DownloadImageViewTask(Context context, ImageView imageView) {
        super(context);
        mImageView = imageView;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        mImageView.setImageBitmap(result);
    }
}
