/*
 * Loads a GIF's raw bytes for a GifImageView off the main thread. doInBackground turns the URL
 * into a cache file name with encodeUrl, returns the cached file's bytes through ImageManager when
 * that file exists, and otherwise streams the URL into memory and saves the bytes to the cache.
 * onPostExecute then hands the bytes to the view and starts its animation.
 */
package ar.com.tellevex.radiolibertad.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import ar.com.tellevex.radiolibertad.util.gif.GifImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class DownloadAnimatedGifTask extends AsyncTask<String, Void, ByteArrayOutputStream> {

    private Context mContext;
    private GifImageView mGifImageView;

    public DownloadAnimatedGifTask(Context context, GifImageView gifImageView) {
        mContext = context;
        mGifImageView = gifImageView;
    }

    @Override
    protected ByteArrayOutputStream doInBackground(String... args) {
        String url = args[0];
        // A null name ends the task before any file or network access.
        String fileName = encodeUrl(url);
        if (fileName == null) {
            return null;
        }
        ImageManager im = new ImageManager(mContext);
        File file = new File(im.getImagePath(fileName));
        // A cached file is returned as it is and is never refreshed from the network.
        if (file.exists()) {
            return im.getByteArray(file);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = null;
            try {
                in = new URL(url).openStream();
                byte[] buffer = new byte[4096];
                int n = 0;
                // read returns -1 at the end of the stream and 0 only for a zero-length buffer, so
                // "> 0" stops exactly at the end.
                while ( (n=in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // The save runs only after the whole body was read, so an IOException skips it and
                // nothing is cached, although the bytes read so far are still returned.
                im.saveImage(fileName, out);
            } catch (IOException e) {
                System.err.printf ("Failed while reading bytes from %s: %s", url, e.getMessage());
                android.util.Log.e("Error", e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        android.util.Log.e("Error", e.getMessage());
                    }
                }
            }
            return out;
        }
    }

    @Override
    protected void onPostExecute(ByteArrayOutputStream result) {
        // onPostExecute runs on the main thread, so this is the only place the view is touched.
        mGifImageView.setBytes(result.toByteArray());
        mGifImageView.startAnimation();
    }

    /**
     * Returns the URL's UTF-8 bytes in URL-safe Base64 on one line (no "/" and no line breaks, so a
     * file name), or null if UTF-8 is unavailable.
     */
    public String encodeUrl(String url) {
        byte[] data;
        try {
            data = url.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            android.util.Log.e("Error", e.getMessage());
            return null;
        }
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

}
