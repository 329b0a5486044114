/*
 * Base for every screen: it plays slide transitions when a screen is entered and left, and it
 * obtains the analytics instance once. configureToolbar must run after the layout is set, and it
 * chooses between a back button and drawer mode. showLoading and hideLoading share the
 * mDisplayLoading flag, which delays the overlay. logEvent sends events to Firebase when the
 * analytics instance exists.
 */
package ar.com.tellevex.radiolibertad.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.util.Log;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Clase base de la cual se derivan todos los activity de la aplicacion.
 * Básicamente se encarga de configurar la toolbar y sus accciones
 * asociadas a alguna invocación
 */
public abstract class BaseActivity extends AppCompatActivity {

	protected Toolbar mToolBar;

	private boolean mDisplayLoading;

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// New screen slides in from the right while the old one slides out left; onBackPressed and
		// the back button use the reverse pair.
		super.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		loadAnalytics();
	}

	public void loadAnalytics() {
		// The null check lets loadAnalytics be called repeatedly, as DrawerActivity does before
		// logging.
		if (mFirebaseAnalytics == null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		super.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}


	/**
	 * Cargo la toolbar, titulo y demas de manera correcta.
	 */
	protected void configureToolbar() {
		// Requires a layout containing R.id.toolbar; hideTitle also relies on mToolBar being set
		// here.
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(mToolBar);

		TextView tvTitle = (TextView) mToolBar.findViewById(R.id.toolbar_tv_title);
		tvTitle.setText(this.getTitle());

		TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvTitle);

		ImageButton btBack = (ImageButton) mToolBar.findViewById(R.id.toolbar_bt_back);

		// Si es drawer activity no hay back button excepto el drawer toggle
		if (this instanceof DrawerActivity) {
			// setAllCaps needs API 14 or higher, hence the guard. Drawer screens show a
			// capitalised title and no back button.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				tvTitle.setAllCaps(true);
			btBack.setVisibility(View.GONE);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				tvTitle.setAllCaps(false);

			btBack.setVisibility(View.VISIBLE);
			btBack.setOnClickListener(onBackClickHandler);
		}

		// The title is shown through tvTitle, so the action bar's own title is turned off to avoid
		// showing it twice.
		if (getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

	}

	protected void hideTitle() {
		TextView tvTitle = (TextView) mToolBar.findViewById(R.id.toolbar_tv_title);
		tvTitle.setVisibility(View.GONE);
	}

	// Handler para boton de back
	private View.OnClickListener onBackClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			BaseActivity.this.finish();
			// Same exit animation as onBackPressed, so both ways back look alike.
			BaseActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		}
	};

	protected void showLoading() {
		if (this.findViewById(R.id.loading) != null) {
			// hideLoading clears this flag, so a load that ends within one second never shows the
			// overlay. For example, show at 0 s and hide at 0.4 s leaves the flag false when the
			// runnable checks it at 1 s.
			mDisplayLoading = true;
			final ViewGroup lyLoading = (ViewGroup) this.findViewById(R.id.loading);

			// Mostrar el loading si no se oculto antes de un segundo
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mDisplayLoading)
						lyLoading.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
	}

	protected void hideLoading() {
		if (this.findViewById(R.id.loading) != null) {
			mDisplayLoading = false;
			this.findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}

  public void logEvent(String eventID, Bundle params) {
      // Null only if loadAnalytics has not run; the debug log line is written either way.
      if (this.mFirebaseAnalytics != null) {
          this.mFirebaseAnalytics.logEvent(eventID, params);
      }

      Log.d("LOGEVENT", eventID);
  }
}
