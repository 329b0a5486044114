/*
 * Reports to a registered listener when an over-scroll reaches the top or the bottom edge.
 * onOverScrolled decides which edge was hit from its own offset and range estimates, which fold
 * the over-scroll distance into the list's scroll units. At the bottom it first adds a loading
 * footer. Callers remove that footer with loadingFinished and stop or resume the callbacks with
 * dontLoadAnymore and enableLoading.
 */
package ar.com.tellevex.radiolibertad.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import ar.com.tellevex.radiolibertad.R;

public class ListViewWithOverscroll extends ListView {
	public static final int DIRECTION_UP = -1;
	public static final int DIRECTION_DOWN = 1;

	private boolean mCanLoadMore = true;

	private OnListViewOverScrolledListener mOverScrolledListener;

	private View mLoadView;

	public interface OnListViewOverScrolledListener {
		public void onListViewOverScrolledUp();

		public void onListViewOverScrolledDown();
	}

	public ListViewWithOverscroll(Context context) {
		super(context);
	}

	public ListViewWithOverscroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewWithOverscroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		LayoutInflater inflater = (LayoutInflater) this.getRootView().getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadView = inflater.inflate(R.layout.layout_loading_notas, null, false);
		super.onFinishInflate();
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		if (mOverScrolledListener == null)
			return;

		// The top is checked first. When the range is 0, neither direction reports room, so only
		// the up callback fires.
		if (!canScrollVertically(DIRECTION_UP, scrollY) && mCanLoadMore) {
			mOverScrolledListener.onListViewOverScrolledUp();
		} else if (!canScrollVertically(DIRECTION_DOWN, scrollY) && mCanLoadMore) {
			// Adding is skipped when any footer exists, so repeated bottom over-scrolls attach the
			// loading view only once.
			if (getFooterViewsCount() == 0 && mLoadView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				addFooterView(mLoadView);

			mOverScrolledListener.onListViewOverScrolledDown();
		}
	}

	public boolean canScrollVertically(int direction, int scrollY) {
		final int offset = computeVerticalScrollOffset(scrollY);
		final int range = computeVerticalScrollRange(scrollY) - computeVerticalScrollExtent();

		if (range == 0)
			return false;

		// The bottom counts as reached one unit before the end: with a range of 900, an offset of
		// 899 already means no room downward.
		if (direction < 0)
			return offset > 0;
		else
			return offset < range - 1;
	}

	protected int computeVerticalScrollOffset(int scrollY) {
		final int firstPosition = this.getFirstVisiblePosition();
		final int childCount = this.getChildCount();

		if (firstPosition >= 0 && childCount > 0) {
			if (!this.isSmoothScrollbarEnabled()) {
				final int totalItemCount = getAdapter().getCount();

				// Units here are items. For example, position 3 with 4 visible children out of 10
				// items gives (3 + 4/2)/10 = 0.5 and an offset of 3 + 4*0.5 = 5. At position 0 the
				// offset is 0.
				final float fractionScrolled = firstPosition != 0 ? (firstPosition + childCount == totalItemCount ? totalItemCount
						: firstPosition + childCount / 2) / (float) totalItemCount
						: 0;

				return (int) (firstPosition + childCount * fractionScrolled);
			} else {
				final View child = this.getChildAt(0);
				final int top = child.getTop();

				int extent = child.getHeight();

				// Units here are hundredths of an item. For example, position 3 with the first
				// child's top at -50 and a height of 100 gives 300 + 50 = 350. The over-scroll is
				// then added, scaled by the view height times count*100, and negative results
				// become 0.
				if (extent > 0)
					return Math.max((firstPosition * 100 - (top * 100) / extent)
							+ (int) (((float) scrollY / this.getHeight()) * getAdapter().getCount() * 100), 0);
			}
		}

		return 0;
	}

	protected int computeVerticalScrollRange(int scrollY) {
		int result;
		if (isSmoothScrollbarEnabled()) {
			result = Math.max(getAdapter().getCount() * 100, 0);
			if (scrollY != 0)
				result += Math.abs((int) (((float) scrollY / this.getHeight()) * getAdapter().getCount() * 100));
		} else {
			result = getAdapter().getCount();
		}
		return result;
	}

	public void setOnOverScrolledListener(OnListViewOverScrolledListener listener) {
		mOverScrolledListener = listener;
	}

	public void loadingFinished() {
		// Removes mLoadView only when exactly one footer is present, which is the count
		// onOverScrolled leaves after adding it.
		if (this.getFooterViewsCount() == 1)
			this.removeFooterView(mLoadView);
	}

	public void dontLoadAnymore() {
		mCanLoadMore = false;
	}

	public void enableLoading() {
		mCanLoadMore = true;
	}

}
