/*
 * Shows an eight-page tutorial in one layout whose icon, subtitle and text are replaced in place
 * as the user swipes sideways. onTouch records where a gesture starts, lets its first sideways
 * MOVE past the touch slop fix the direction, and on UP calls next() or prev(). Those clamp mIndex
 * to 0..7 and call updateFrame, which redraws from the parallel resource arrays, marks the
 * matching menu item, switches title and background between pages 3 and 4, and reports the page to
 * the listener. onCreateView must have run and setListener must have been called before any page
 * change.
 */
package ar.com.tellevex.radiolibertad.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

public class TutorialBodyFragment extends Fragment implements View.OnTouchListener {

    /**
     * Five parallel arrays indexed by page number: entry i of each belongs to page i, and each
     * needs at least MAX_FRAMES entries because the loops and mIndex reach MAX_FRAMES - 1.
     */
    private static int[] sTexts = new int[]{
            R.string.tutorial_text_01,
            R.string.tutorial_text_02,
            R.string.tutorial_text_03,
            R.string.tutorial_text_04,
            R.string.tutorial_text_05,
            R.string.tutorial_text_06,
            R.string.tutorial_text_07,
            R.string.tutorial_text_08
    };
    private static int[] sIcons = new int[]{
            R.drawable.ic_tutorial_icon_01,
            R.drawable.ic_tutorial_icon_02,
            R.drawable.ic_tutorial_icon_03,
            R.drawable.ic_tutorial_icon_04,
            R.drawable.ic_tutorial_icon_05,
            R.drawable.ic_tutorial_icon_06,
            R.drawable.ic_tutorial_icon_07,
            R.drawable.ic_tutorial_icon_08
    };
    private static int[] sSubtitles = new int[]{
            R.string.tutorial_subtitle_01,
            R.string.tutorial_subtitle_02,
            R.string.tutorial_subtitle_03,
            R.string.tutorial_subtitle_04,
            R.string.tutorial_subtitle_05,
            R.string.tutorial_subtitle_06,
            R.string.tutorial_subtitle_07,
            R.string.tutorial_subtitle_08
    };
    private static int[] sMenuItems = new int[]{
            R.id.tutorial_ly_menu_01,
            R.id.tutorial_ly_menu_02,
            R.id.tutorial_ly_menu_03,
            R.id.tutorial_ly_menu_04,
            R.id.tutorial_ly_menu_05,
            R.id.tutorial_ly_menu_06,
            R.id.tutorial_ly_menu_07,
            R.id.tutorial_ly_menu_08
    };
    private static int[] sMenuTextViews = new int[]{
            R.id.tutorial_tv_menu_01,
            R.id.tutorial_tv_menu_02,
            R.id.tutorial_tv_menu_03,
            R.id.tutorial_tv_menu_04,
            R.id.tutorial_tv_menu_05,
            R.id.tutorial_tv_menu_06,
            R.id.tutorial_tv_menu_07,
            R.id.tutorial_tv_menu_08
    };

    /**
     * Page count: mIndex is clamped to 0..MAX_FRAMES - 1 and the menu loops run this many times.
     */
    private static final int MAX_FRAMES = 8;

    private float mStartX;
    private boolean mIsRight;
    private boolean mIsLeft;
    /**
     * Set by the first MOVE of a gesture that goes sideways past the touch slop. Until an UP or
     * unlock(), every other event is rejected, so only that MOVE decides the direction.
     */
    private boolean mIgnoreTouch;
    private int mIndex = 0;
    /**
     * Page shown before the latest change, -1 until then; updateFrame reads it only to detect a
     * step between pages 3 and 4.
     */
    private int mPrevIndex = -1;

    private TextView mTvSubtitle;
    private TextView mTvText;
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private ViewGroup mLyBodyContainer;

    private Animation mZoomFadeInForIcon;
    private Animation mZoomFadeInForTitle;

    private ViewGroup[] mMenuItems;
    private IBodyPageListener mListener;

    public interface IBodyPageListener {
        void bodyPageChanged(int page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_body, container, false);

        mTvTitle = (TextView) rootView.findViewById(R.id.tutorial_tv_title);
        mTvSubtitle = (TextView) rootView.findViewById(R.id.tutorial_tv_subtitle);
        mTvText = (TextView) rootView.findViewById(R.id.tutorial_tv_text);
        mIvIcon = (ImageView) rootView.findViewById(R.id.tutorial_iv_icon);
        mLyBodyContainer = (ViewGroup) rootView.findViewById(R.id.tutorial_ly_body_container);
        // Each menu text view gets NEWS_CYCLE_REGULAR; the menu containers are kept because
        // updateFrame recolours them on every page change.
        mMenuItems = new ViewGroup[MAX_FRAMES];
        for (int i = 0; i < MAX_FRAMES; ++i) {
            mMenuItems[i] = (ViewGroup) rootView.findViewById(sMenuItems[i]);
            TextView tv = (TextView) rootView.findViewById(sMenuTextViews[i]);
            TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tv);
        }

        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.CHALET, mTvTitle);
        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, mTvSubtitle);
        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.ROBOTO_LIGHT, mTvText);

        rootView.setOnTouchListener(this);

        // The same resource is loaded twice: one instance is shared by icon, subtitle and text so
        // they animate together, and the title gets its own, which updateFrame clears and restarts
        // separately.
        mZoomFadeInForIcon = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_fade_in);
        mZoomFadeInForTitle = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_fade_in);

        mIvIcon.startAnimation(mZoomFadeInForIcon);
        mTvSubtitle.startAnimation(mZoomFadeInForIcon);
        mTvText.startAnimation(mZoomFadeInForIcon);
        mTvTitle.startAnimation(mZoomFadeInForTitle);

        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Nos aseguramos que se terminó un swipe antes de considerar otro
        if (mIgnoreTouch && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen X, not relative to the view, is the baseline every MOVE of this
                // gesture is measured from.
                mStartX = event.getRawX();
                mIsRight = mIsLeft = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // A CANCEL after a swipe MOVE never gets here because the guard swallows it. An UP with
            // no swipe MOVE finds both flags cleared by DOWN and changes nothing.
            case MotionEvent.ACTION_UP: {
                mIgnoreTouch = false;
                if (mIsRight) {
                    next();
                } else if (mIsLeft) {
                    prev();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moved left of its start, which counts as forward.
                // Example: down at x=300 and a move to 260 gives 40, so the UP calls next(). A
                // move within the touch slop, such as a tap's jitter or a vertical drag, is no
                // swipe yet.
                float displacement = mStartX - event.getRawX();
                // The slop is scaled for screen density, so it is in pixels like the raw
                // coordinates it is compared with.
                if (Math.abs(displacement) < ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                    break;
                }
                if (displacement >= 0) {
                    mIsRight = true;
                    mIsLeft = false;
                } else {
                    mIsLeft = true;
                    mIsRight = false;
                }
                mIgnoreTouch = true;
                break;
            }
        }
        // Returning true consumes the event, including DOWN, which keeps the rest of the gesture
        // coming to this listener.
        return true;
    }

    private void prev() {
        mPrevIndex = mIndex;
        // Clamped at 0: prev() on the first page leaves mIndex at 0 but still redraws and notifies
        // the listener.
        mIndex = Math.max(mIndex - 1, 0);
        updateFrame();
    }

    public void next() {
        mPrevIndex = mIndex;
        // Clamped at MAX_FRAMES - 1: next() on page 7 keeps index 7, sets mPrevIndex to 7 and
        // still calls updateFrame. Public, unlike prev().
        mIndex = Math.min(mIndex + 1, MAX_FRAMES - 1);
        updateFrame();
    }

    private void updateFrame() {
        // Example: next() from page 0 sets mIndex to 1, so icon, subtitle and text come from entry
        // 1 of each array and the shared animation replays on all three.
        mIvIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), sIcons[mIndex]));
        mTvSubtitle.setText(sSubtitles[mIndex]);
        mTvText.setText(sTexts[mIndex]);

        mIvIcon.startAnimation(mZoomFadeInForIcon);
        mTvSubtitle.startAnimation(mZoomFadeInForIcon);
        mTvText.startAnimation(mZoomFadeInForIcon);

        // Every item is first reset to its unselected colour, indices 0 to 3 orange and 4 to 7
        // blue, so only the item set below shows as selected.
        for (int i = 0; i < MAX_FRAMES; ++i) {
            ViewGroup item = mMenuItems[i];
            if (i > 3) {
                item.setBackgroundResource(R.drawable.drawer_blue);
            } else {
                item.setBackgroundResource(R.drawable.drawer_orange);
            }
        }
        // The title animation is stopped on every change and restarted only on the step from page
        // 4 back to 3; the title shows only on pages 0 and 4.
        mTvTitle.clearAnimation();
        if (mIndex == 0 || mIndex == 4) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

        // Each change moves by at most one page, so these branches catch the crossing between the
        // two groups: 3 to 4 sets the HTML-parsed second title and the blue gradient, 4 to 3
        // restores the first title, replays its animation and sets the gray gradient. Other steps
        // keep the title text last set.
        if (mIndex == 4 && mPrevIndex == 3) {
            mTvTitle.setText(Html.fromHtml(getString(R.string.tutorial_title_2)));
            mLyBodyContainer.setBackgroundResource(R.drawable.blue_gradient);
        }

        if (mIndex == 3 && mPrevIndex == 4) {
            mTvTitle.setText(getString(R.string.tutorial_title_1));
            mTvTitle.startAnimation(mZoomFadeInForTitle);
            mLyBodyContainer.setBackgroundResource(R.drawable.gray_gradient);
        }

        if (mIndex > 3) {
            mMenuItems[mIndex].setBackgroundResource(R.drawable.drawer_blue_selected);
        } else {
            mMenuItems[mIndex].setBackgroundResource(R.drawable.drawer_orange_selected);
        }

        // mListener must be non-null here, so setListener has to precede the first page change;
        // the call also happens when clamping left the page unchanged.
        mListener.bodyPageChanged(mIndex);
    }

    public void setListener(IBodyPageListener listener) {
        mListener = listener;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Clears the swipe guard from outside, so a new gesture is accepted before an UP arrives.
     */
    public void unlock() {
        mIgnoreTouch = false;
    }
}
