/*
 * Holds the background step shared by tasks that show a downloaded image. It maps the URL to a
 * cache file name with encodeUrl and decodes the cached file through ImageManager if that file
 * exists. Otherwise it decodes the network stream and caches the resulting bitmap. Subclasses
 * supply onPostExecute to deliver the Bitmap, which is null when no name can be built or when the
 * download or decoding fails.
 */
package ar.com.tellevex.radiolibertad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public abstract class DownloadImageBaseTask extends AsyncTask<String, Void, Bitmap> {

    private Context mContext;

    protected DownloadImageBaseTask(Context context) {
        mContext = context;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        String url = args[0];
        String fileName = encodeUrl(url);
        if (fileName == null) {
            return null;
        }
        ImageManager im = new ImageManager(mContext);
        File file = new File(im.getImagePath(fileName));
        // bm stays null if opening or decoding throws, so a caught exception ends in a null
        // result.
        Bitmap bm = null;
        if (file.exists()) {
            return im.getBitmap(im.getImagePath(fileName));
        } else {
            // 100 is the top of Bitmap.compress's 0–100 quality range, and PNG ignores it;
            // ImageManager picks PNG for bitmaps with alpha.
            final int COMPRESS_QUALITY = 100;
            try {
                InputStream in = new URL(url).openStream();
                bm = BitmapFactory.decodeStream(in);
                in.close();
                // Data that does not decode is not cached, so the next load asks the network again.
                if (bm != null)
                    im.saveImage(fileName, bm, COMPRESS_QUALITY);
            } catch (Exception e) {
                android.util.Log.e("Error", e.getMessage());
            }
            return bm;
        }
    }

    public String encodeUrl(String url) {
        byte[] data;
        try {
            data = url.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            android.util.Log.e("Error", e.getMessage());
            return null;
        }
        // URL-safe and on one line, so the name has no "/" and no line breaks.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

}
