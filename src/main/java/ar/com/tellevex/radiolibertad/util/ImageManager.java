/*
 * Keeps a file cache of images under one root directory and converts images between files, bitmaps
 * and byte streams. The constructor resolves the root once through loadRootPath. It prefers a path
 * stored in private SharedPreferences, then app-specific external storage, then internal files,
 * and it stores whichever it picks, so later instances reuse the same directory. Every cached file
 * lives at root/images/name, built by getImageDir and getImagePath, and both saveImage overloads
 * create that folder first. The static methods work on arbitrary file paths and do not touch the
 * cache.
 */
package ar.com.tellevex.radiolibertad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageManager {

    private final Context mContext;
    private String mRootPath;

    private static final String IMAGE_MANAGER_PREFERENCES = "RadioLibertadImageManagerPreferences";

    private static final String ROOT_PATH = "RootPath";
    private static final String IMAGE_FOLDER = "images";

    public ImageManager(Context context) {
        mContext = context;
        loadRootPath();
    }

    /**
     * Returns at the first source that yields a path. Once a path is stored, the preference wins
     * even if external storage later becomes unavailable.
     */
    public void loadRootPath() {

        if (mRootPath != null) {
            return;
        }

        mRootPath = rootPathFromPreferences();
        if (mRootPath != null){
            return;
        }

        String extState = Environment.getExternalStorageState();
        // Read-only media is accepted too. Only getExternalFilesDir returning null falls through
        // to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(extState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)) {
            File dataDir = mContext.getExternalFilesDir(null);
            if (dataDir != null) {
                mRootPath = dataDir.getAbsolutePath();
                saveRootPathToPreferences();
                return;
            }
        }

        mRootPath = mContext.getFilesDir().getAbsolutePath();
        saveRootPathToPreferences();
    }

    private void saveRootPathToPreferences() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                IMAGE_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(ROOT_PATH, mRootPath);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // ImageManager created right after this reads the same path.
        editor.apply();
    }

    private String rootPathFromPreferences() {
        return mContext.getSharedPreferences(IMAGE_MANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ROOT_PATH, null);
    }

    public void saveImage(String fileName, Bitmap bitmap, int quality) {
        tryMakeDir();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getImagePath(fileName));
            // Opaque bitmaps are written as JPEG and bitmaps with alpha as PNG. Errors are printed
            // and are not reported to the caller.
            if (!bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the stream's bytes unchanged, so a GIF keeps its frames, unlike the Bitmap overload,
     * which re-encodes.
     */
    public void saveImage(String fileName, ByteArrayOutputStream os) {
        tryMakeDir();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getImagePath(fileName));
            fos.write(os.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getBitmap(String imagePath) {
        return BitmapFactory.decodeFile(imagePath);
    }

    /**
     * The name is not checked for separators. The download tasks pass URL-safe Base64 names, which
     * contain no "/".
     */
    public String getImagePath(String fileName) {
        return String.format("%1$s/%2$s" ,
                getImageDir(), fileName);
    }

    public boolean tryMakeDir() {
        File dir = new File(getImageDir());
        // mkdir creates only the last level, so this needs the root directory to exist. saveImage
        // ignores the result.
        return dir.exists() || dir.mkdir();
    }

    public String getImageDir() {
        return String.format("%1$s/%2$s", mRootPath, IMAGE_FOLDER);
    }

    /**
     * Decodes the file, turns it upright from its EXIF orientation tag and re-encodes it in memory
     * as JPEG at quality 25.
     */
    public static ByteArrayOutputStream fixRotationAndCompress(String filePath) throws IOException {
        return compressImage(fixRotation(filePath), 25);
    }

    private static Bitmap fixRotation(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        ExifInterface ei = new ExifInterface(filePath);

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            Matrix matrix = new Matrix();
            float degrees = 0;
            // Only the three pure rotations are mapped. Other tags, such as the flips, leave
            // degrees at 0, so the bitmap is copied unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
            matrix.postRotate(degrees);
            // filter true resamples the copy smoothly. For 90 or 270 degrees the width and height
            // swap, so 4000x3000 becomes 3000x4000.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            return bitmap;
        }
    }

    public static ByteArrayOutputStream compressImage(Bitmap image, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out;
    }

    /**
     * Returns null if opening the file fails, and the bytes read so far if reading fails part-way.
     */
    public ByteArrayOutputStream getByteArray(File file){
        ByteArrayOutputStream ous = null;
        try {
            InputStream ios = new FileInputStream(file);
            ous = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read = 0;
            while( (read = ios.read(buffer)) != -1 ) {
                ous.write(buffer, 0, read);
            }
            ios.close();
        } catch ( IOException e) {e.printStackTrace();}
        return ous;
    }
}
