/*
 * Runs a tutorial pager whose page at position 1 hosts TutorialBodyFragment, which has inner steps
 * 0 to 7. Ten dots track progress: dot 0 for page 0, dots 1 to 8 for body steps 0 to 7, and dot 9
 * for page 2. Swiping is locked on the body page and reopened to the left or right only at the
 * body's first or last step, through the bodyPageChanged callback. The next button advances inner
 * steps before pages and finishes the activity on page 2.
 */
package ar.com.tellevex.radiolibertad;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ar.com.tellevex.radiolibertad.adapter.TutorialPagerAdapter;
import ar.com.tellevex.radiolibertad.fragments.TutorialBodyFragment;
import ar.com.tellevex.radiolibertad.ui.TutorialViewPager;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

public class TutorialActivity extends AppCompatActivity implements TutorialBodyFragment.IBodyPageListener {
	
	/**
	 * Dot views indexed by the progress values that renderDots receives.
	 */
	private static int[] sPageDots = new int[] {
		R.id.tutorial_pagedot_01,
		R.id.tutorial_pagedot_02,
		R.id.tutorial_pagedot_03,
		R.id.tutorial_pagedot_04,
		R.id.tutorial_pagedot_05,
		R.id.tutorial_pagedot_06,
		R.id.tutorial_pagedot_07,
		R.id.tutorial_pagedot_08,
		R.id.tutorial_pagedot_09,
		R.id.tutorial_pagedot_10,
	};
	
	private TextView mTvSalir;
	private TextView mTvSiguiente;
	private TutorialViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private TutorialBodyFragment mBodyFragment;
	
	/**
	 * Mirrors the selected page: onPageSelected sets it, and the next button pre-increments it.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		mBodyFragment = new TutorialBodyFragment();
		mBodyFragment.setListener(this);
		initializeUi();
	}

	private void initializeUi() {
		mTvSalir = findViewById(R.id.tutorial_tv_salir);
		mTvSiguiente = findViewById(R.id.tutorial_tv_siguiente);
		mTvSalir.setOnClickListener(salirClickHandler);
		mTvSiguiente.setOnClickListener(siguienteClickHandler);
		mPager = findViewById(R.id.tutorial_vp_pager);
		mPager.addOnPageChangeListener(onPageChangeListener);
		// On the first page only a right swipe is enabled at first.
		mPager.allowRight(true);
		mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), mBodyFragment);
		mPager.setAdapter(mPagerAdapter);
		
		TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN, mTvSalir, mTvSiguiente);
	}
	
	private View.OnClickListener salirClickHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener siguienteClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Next on the last page closes the tutorial.
			if (mPosition == 2) {
				finish();
				return;
			}
			
			// On the body page, steps 0 to 6 advance inside the fragment, and step 7 moves the
			// pager on to page 2. For example, index 3 goes to step 4, while index 7 sets page 2.
			if (mPosition == 1 && mBodyFragment.getIndex() < 7) {
				mBodyFragment.next();
			}
			else {
				mPager.setCurrentItem(++mPosition, true);
			}
		}
	};
	
	private ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			mPosition = position;
			
			// Entering the body unlocks the fragment and blocks both swipes, then bodyPageChanged
			// reopens them according to the current inner step.
			if (position == 1) {
				mBodyFragment.unlock();
				mPager.allowLeft(false);
				mPager.allowRight(false);
				bodyPageChanged(mBodyFragment.getIndex());
			}
			else if (position == 2) {
				renderDots(9);
				mPager.allowLeft(true);
			}
			else {
				renderDots(position);
				mPager.allowRight(true);
			}
		}
		
	};

	@Override
	public void bodyPageChanged(int position) {
		mTvSalir.setVisibility(View.VISIBLE);
		mPager.allowLeft(position == 0);
		mPager.allowRight(position == 7);
		renderDots(position + 1);
	}
	
	/**
	 * Sets every dot on each call, so exactly one is active for values 0 to 9 and none for any
	 * value outside that range.
	 */
	private void renderDots(int position) {
		
		for (int i = 0; i < sPageDots.length; i++) {
			View dot = findViewById(sPageDots[i]);
			if (position == i) {
				dot.setBackgroundResource(R.drawable.page_active);
			}
			else {
				dot.setBackgroundResource(R.drawable.page_inactive);
			}
		}
		
	}
	
	
}
