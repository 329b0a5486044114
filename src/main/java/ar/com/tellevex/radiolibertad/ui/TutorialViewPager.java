package ar.com.tellevex.radiolibertad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Viewpager que permite habilitar o bloquear el deslizamiento hacia cada lado.
 */
public class TutorialViewPager extends ViewPager
{
    private float   mStartX;
    /**
     * Swiping one way is allowed by default. The other stays blocked until allowLeft(true).
     */
    private boolean mAllowRight = true;
    private boolean mAllowLeft;

    public TutorialViewPager(Context context)
    {
        super(context);
    }

    public TutorialViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!allowEvent(ev))
            return false;

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The pager's own drag gets the same filter for its moves, as when a page's children consume
     * no touch or after the pager intercepted. Every other action passes, so a drag always ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !allowEvent(ev))
            return false;

        return super.onTouchEvent(ev);
    }

    /**
     * ACTION_DOWN records the start X and lets the pager see it. On a move, a finger moving left
     * or not at all follows mAllowRight, and a finger moving right follows mAllowLeft. Every other
     * action is never intercepted.
     */
    private boolean allowEvent(MotionEvent ev)
    {
        boolean ret = true;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getRawX();

                break;
            case MotionEvent.ACTION_MOVE:
                ret = mStartX - ev.getRawX() >= 0 ? mAllowRight : mAllowLeft;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public void allowRight(boolean allow)
    {
        mAllowRight = allow;
    }

    public void allowLeft(boolean allow)
    {
        mAllowLeft = allow;
    }
}
