package ar.com.tellevex.radiolibertad.util.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * ImageView that plays a GIF given as bytes: as an animated drawable from API 28, as a Movie drawn
 * in onDraw before that. When neither can animate the bytes, the first frame shows as a still
 * image.
 */
public class GifImageView extends ImageView {

    private Movie mMovie;
    private long mMovieStart;
    private boolean mAnimating;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        mMovie = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes))));
                return;
            } catch (IOException e) {
                // Shown below as a still image, if BitmapFactory can read it.
            }
        } else {
            mMovie = Movie.decodeByteArray(bytes, 0, bytes.length);
        }
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public void startAnimation() {
        mAnimating = true;
        mMovieStart = SystemClock.uptimeMillis();
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
        invalidate();
    }

    public void stopAnimation() {
        mAnimating = false;
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
        invalidate();
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    /**
     * With a Movie, draws the frame for the elapsed time, scaled to fit and centred, and asks for
     * the next one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!mAnimating || mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - mMovieStart) % duration) : 0);
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
