/*
 * Rotates a clickable banner image and an AdMob banner inside one frame. The first loadBanners
 * call stores the list, builds both children, requests an ad and starts mRunnableTask on a
 * Handler. Each run takes the next entry from getCurrentBanner. For a banner it shows the image
 * and downloads it as a still or animated picture; for no banner it shows and resumes the ad. The
 * run then schedules itself again. Attaching and detaching restart and stop this loop, and tapping
 * the image opens the shown banner's fixed URL.
 */
package ar.com.tellevex.radiolibertad.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.Banner;
import ar.com.tellevex.radiolibertad.util.DownloadAnimatedGifTask;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.gif.GifImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Two stacked children, a banner image and an AdMob AdView, with only one visible at a time. They
 * rotate every ROTATION_INTERVAL_MS.
 */
public class TellevexAdView extends FrameLayout
{
	private final static long		ROTATION_INTERVAL_MS	= 30 * 1000;

	/**
	 * Starts at -1 so that the first getCurrentBanner call yields index 0.
	 */
	private int						mCurrentBannerIndex;
	private List<Banner>			mBanners;
	private Handler					mHandler;
	private GifImageView			mImageView;
	private AdView					mAdView;
	/**
	 * The banner currently on screen, read by the click handler; it is null while the ad shows.
	 */
	private Banner					mBanner;

	Runnable						mRunnableTask	= new Runnable()
													{

														@Override
														public void run()
														{
															mBanner = getCurrentBanner();

															if (mBanner != null)
															{
																mImageView.setVisibility(View.VISIBLE);
																mAdView.setVisibility(View.GONE);
																// The hidden ad stays paused until a later run
																// returns to it.
																mAdView.pause();

																// A GIF from the previous banner is stopped before
																// the next image loads into the same view.
																if (mImageView.isAnimating())
																{
																	mImageView.stopAnimation();
																}

																if (!mBanner.isAnimated())
																{
																	new DownloadImageViewTask(getContext(), mImageView).execute(mBanner.getImagenUri());
																}
																else
																{
																	new DownloadAnimatedGifTask(getContext(), mImageView).execute(mBanner.getImagenUri());
																}

															}
															else
															{
																mImageView.setVisibility(View.GONE);
																mAdView.setVisibility(View.VISIBLE);
																mAdView.resume();

															}

															// Each run schedules the next, so the rotation keeps
															// going on this handler while the view is attached.
															mHandler.postDelayed(mRunnableTask, ROTATION_INTERVAL_MS);

														}
													};

	public TellevexAdView(Context context)
	{
		super(context);
	}

	public TellevexAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadBanners(List<Banner> banners)
	{
		// Once the children exist, later calls are ignored, so the banner list cannot be replaced.
		if (mImageView == null && mAdView == null)
		{
			mBanners = banners;
			init();
		}
	}

    private void init()
	{
		// Initialize gif image view
		mImageView = new GifImageView(getContext());
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setVisibility(GONE);
		mImageView.setBackgroundResource(R.color.text_dark);
		mImageView.setOnClickListener(imageViewClickHandler);
		addView(mImageView);

		
		// Initialize adView
		mAdView = new AdView(getContext());
		mAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(getContext().getString(R.string.banner_ad_unit_id));
		mAdView.setVisibility(GONE);
		// The ad is paused from the start because the first run may show a banner instead.
		mAdView.pause();
		
		addView(mAdView);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		mCurrentBannerIndex = -1;
		mHandler = new Handler();
		// Handler times are in uptime, so time 0 is already past and the first run happens as soon
		// as the looper reaches it.
		mHandler.postAtTime(mRunnableTask, 0);
	}

	/**
	 * The rotation stopped on detaching goes on from the next banner when the view is attached
	 * again.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (mHandler != null)
		{
			// Removing any pending run first keeps two loops from running at once.
			mHandler.removeCallbacks(mRunnableTask);
			mHandler.post(mRunnableTask);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRunnableTask);
		}
		super.onDetachedFromWindow();
	}

	private Banner getCurrentBanner()
	{
		if (mBanners == null)
		{
			return null;
		}

		mCurrentBannerIndex++;

		// After the last banner the ad is shown once
		if (mCurrentBannerIndex == mBanners.size())
		{
			return null;
		}

		if (mCurrentBannerIndex > mBanners.size())
		{
			mCurrentBannerIndex = 0;
		}

		if (mCurrentBannerIndex < mBanners.size())
		{
			return mBanners.get(mCurrentBannerIndex);
		}

		return null;
	}
	
	private View.OnClickListener imageViewClickHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mBanner != null) {
				String url = mBanner.getUrlFixed();
				
				if (url != null) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(i);
				}
			}		
		}
	};
}
