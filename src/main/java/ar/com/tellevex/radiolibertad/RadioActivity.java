/*
 * Shows the program currently on air, plays the live stream through a bound MediaService, and
 * offers share, comment and tutorial actions. onCreate builds the UI and requests the current
 * program, while onStart binds and starts the service once. When the service connects,
 * tryStartMediaPlayer either reflects playback already running or plays from a stream URL cached
 * in SharedPreferences, fetching that URL over the network when the cache is blank. The service
 * reports back through the OnMediaPlayListener callbacks, which switch the play/pause button and
 * rebind program data; a playback failure blanks the cached URL so the next attempt fetches it
 * again.
 */
package ar.com.tellevex.radiolibertad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.media.MediaService;
import ar.com.tellevex.radiolibertad.model.Conductor;
import ar.com.tellevex.radiolibertad.model.IPlayable;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.model.ProgramaPlayable;
import ar.com.tellevex.radiolibertad.proxy.ConfigProxy;
import ar.com.tellevex.radiolibertad.proxy.ProgramasProxy;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.Log;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class RadioActivity extends DrawerActivity implements MediaService.OnMediaPlayListener {

	/**
	 * Preferences file and key under which the stream URL is cached between launches.
	 */
	private static final String RADIO_PREFERENCES_NAME = "RadioPreferences";
	private static final String STREAM_URL_KEY = "StreamUrl";

	/**
	 * Set on the first onServiceConnected so the binder is cast only once, and cleared again by
	 * onServiceDisconnected.
	 */
	private boolean mMediaBound = false;
	private String mStreamUrl;

	private TextView mTvPrograma;
	private TextView mTvConductores;
	private AdView mAdView;
	private ImageButton mBtPlayPause;
	private ProgressBar mPgProgress;
	private ViewGroup mLyComment;
	/**
	 * Stays null until bindPrograma runs, either from the current-program request or from
	 * onMediaChanged; it is passed to ProgramaPlayable and to ShareActivity as is.
	 */
	private Programa mPrograma;

	// Media Service related properties
	private MediaService mMediaService;
	/**
	 * Also acts as a flag that binding already happened: it is never reset, so an activity
	 * instance binds and starts the service at most once.
	 */
	private Intent mPlayIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		initializeUi();
		initializeDrawer(R.id.radio_layout, R.id.radio_drawer_layout, true);
		loadBanners();
		hideTitle();
		loadPrograma();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mPlayIntent == null) {
			mPlayIntent = new Intent(this, MediaService.class);
			// The service is both bound and started, so it keeps running after the activity
			// unbinds.
			bindService(mPlayIntent, mediaConnection, Context.BIND_AUTO_CREATE);
			startService(mPlayIntent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mediaConnection is nulled after unbinding so that it is never unbound twice, since
		// onPause unbinds it as well once the service has connected.
		if (mediaConnection != null) {
			unbindService(mediaConnection);
			mediaConnection = null;
		}
		// The service may not have connected yet
		if (mMediaService != null && !mMediaService.isPlaying()) {
			mMediaService.requestStop();
		}
		Log.d("RadioActivity", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A binding that has not connected yet is kept, since onStart binds only once: the service
		// connects later, and onDestroy unbinds it.
		if (mediaConnection != null && mMediaService != null) {
			unbindService(mediaConnection);
			mediaConnection = null;
		}
	}

	private ServiceConnection mediaConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (!mMediaBound) {
				MediaService.MediaBinder binder = (MediaService.MediaBinder) service;
				mMediaService = binder.getService();

				mMediaBound = true;
			}

			// Runs on every connection, including a reconnection after onServiceDisconnected, and
			// relies on mMediaService having been set.
			tryStartMediaPlayer();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMediaBound = false;
		}
	};

	/**
	 * Shows the spinner first, then either shows pause right away for a program stream already
	 * playing, or starts playback from the cached URL. The cache read returns "" when nothing is
	 * stored, so a first launch or a URL blanked by onMediaFailed takes the network path.
	 */
	private void tryStartMediaPlayer() {
		setLoading();
		if (mMediaService.isPlaying() && mMediaService.getPlayable() != null && mMediaService.getPlayable() instanceof ProgramaPlayable) {
			setPauseButton();
			return;
		}

		mStreamUrl = retrieveStreamUrlFromStorage();
		if (mStreamUrl == null || mStreamUrl.trim().equals("")) {
			retrieveStreamUrlAndStart();
		}
		else {
			startMediaPlayer();
		}
	}

	private void setLoading() {
		// The button is disabled and hidden while loading; setPlayButton or setPauseButton restore
		// it.
		mBtPlayPause.setClickable(false);
		mBtPlayPause.setVisibility(View.INVISIBLE);
		mPgProgress.setVisibility(View.VISIBLE);
	}

	private void startMediaPlayer() {
		// Any current playback is stopped first, so a different playable already in the service is
		// replaced.
		if (mMediaService.isPlaying()) {
			mMediaService.stop();
		}

		try {
			ProgramaPlayable playable = new ProgramaPlayable(mPrograma, mStreamUrl, this, RadioActivity.class);
			// This activity is passed as the listener, so the onMedia callbacks below update the
			// button once playback succeeds or fails.
			mMediaService.playAsync(playable, this);
		} catch (Exception e) {
			// If building the playable or starting playback throws, the spinner is replaced with
			// the play button.
			setPlayButton();
		}
	}

	/**
	 * Requests the stream URL for the Android platform; on success it is cached and played, and on
	 * error a toast is shown and the play button restored.
	 */
	private void retrieveStreamUrlAndStart() {
		ConfigProxy proxy = new ConfigProxy(this);
		Response.Listener<String> successHandler = new Response.Listener<String>() {
			@Override
			public void onResponse(String streamUrl) {
				// Unlike the cached path, this URL is not checked for blankness before it is saved
				// and played.
				mStreamUrl = streamUrl;
				saveStreamUrlToStorage(mStreamUrl);
				startMediaPlayer();
			}
		};
		Response.ErrorListener errorHandler = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RadioActivity.this, R.string.error_connect_stream, Toast.LENGTH_SHORT).show();
				setPlayButton();
			}
		};
		proxy.getStreamUrl("Android", successHandler, errorHandler);
	}

	private void initializeUi() {
		mTvPrograma = findViewById(R.id.radio_tv_programa);
		mTvConductores = findViewById(R.id.radio_tv_conductores);
		// The texts stay blank until the current program is bound.
		mTvPrograma.setText("");
		mTvConductores.setText("");
		mAdView = findViewById(R.id.adView);
		mBtPlayPause = findViewById(R.id.radio_bt_play_pause);
		mPgProgress = findViewById(R.id.radio_pg_progress);
		
		mLyComment = findViewById(R.id.radio_ly_comment);
		ImageButton btCerrarComment = findViewById(R.id.radio_bt_cerrar_comment);
		ImageButton btShare = findViewById(R.id.radio_bt_share);
		Button btShareOther = findViewById(R.id.radio_bt_share_other);
		ImageButton btComment = findViewById(R.id.radio_bt_comment);
		Button btCommentOther = findViewById(R.id.radio_bt_comment_other);
		ImageButton btCommentWhatsApp = findViewById(R.id.radio_bt_comment_whatsapp);
		ImageButton btCommentTwitter = findViewById(R.id.radio_bt_comment_twitter);

		mBtPlayPause.setOnClickListener(onPlayPauseHandler);
		btShare.setOnClickListener(onShareHandler);
		btShareOther.setOnClickListener(onShareHandler);
		btComment.setOnClickListener(onCommentHandler);
		btCommentOther.setOnClickListener(onCommentHandler);
		// The close button shares the comment handler because slideUpDown toggles the panel, so
		// the same click hides it when shown.
		btCerrarComment.setOnClickListener(onCommentHandler);
		btCommentWhatsApp.setOnClickListener(onCommentWhatsAppHandler);
		btCommentTwitter.setOnClickListener(onCommentTwitterHandler);
		
		Button btTutorial = findViewById(R.id.radio_bt_tutorial);
		btTutorial.setOnClickListener(onTutorialHandler);
		
		TextView tvAlAire = findViewById(R.id.radio_tv_al_aire);
		
		// Cambia fuente de los textos
		TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, btShareOther, btTutorial);
		TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, mTvPrograma);
		TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.CARROIS_GOTHIC_REGULAR, mTvConductores, tvAlAire);
	}
	
	/**
	 * Hides all three conductor layouts, then shows only the one that matches the conductor count.
	 * For example, two conductors show the pair layout, with the left and right images loaded from
	 * entries 0 and 1.
	 */
	private void bindPrograma(Programa programa) {
		ImageView ivSingle;
		ImageView ivPairLeft;
		ImageView ivPairRight;
		ImageView ivThreeLeft;
		ImageView ivThreeMiddle;
		ImageView ivThreeRight;

		ViewGroup lySingle = findViewById(R.id.radio_ly_single);
		ViewGroup lyPair = findViewById(R.id.radio_ly_pair);
		ViewGroup lyThreeOfAKind = findViewById(R.id.radio_ly_three_of_a_kind);
		List<Conductor> conductores = programa.getConductores();

		lySingle.setVisibility(View.GONE);
		lyPair.setVisibility(View.GONE);
		lyThreeOfAKind.setVisibility(View.GONE);

		// A count above three matches no case, so all layouts stay hidden and only the texts
		// update.
		switch (conductores.size()) {
		case 1:
		// An empty list still uses the single layout; a new Conductor is passed so
		// tryLoadConductorImagen fills the slot.
		case 0:
			ivSingle = findViewById(R.id.radio_iv_single_conductor);
			lySingle.setVisibility(View.VISIBLE);
			tryLoadConductorImagen(conductores.size() > 0 ? conductores.get(0) : new Conductor(), ivSingle);
			break;
		case 2:
			ivPairLeft = findViewById(R.id.radio_iv_pair_left_conductor);
			ivPairRight = findViewById(R.id.radio_iv_pair_right_conductor);
			lyPair.setVisibility(View.VISIBLE);
			tryLoadConductorImagen(conductores.get(0), ivPairLeft);
			tryLoadConductorImagen(conductores.get(1), ivPairRight);
			break;
		case 3:
			ivThreeLeft = findViewById(R.id.radio_iv_three_left_conductor);
			ivThreeMiddle = findViewById(R.id.radio_iv_three_middle_conductor);
			ivThreeRight = findViewById(R.id.radio_iv_three_right_conductor);
			lyThreeOfAKind.setVisibility(View.VISIBLE);
			tryLoadConductorImagen(conductores.get(0), ivThreeLeft);
			tryLoadConductorImagen(conductores.get(1), ivThreeMiddle);
			tryLoadConductorImagen(conductores.get(2), ivThreeRight);
			break;
		}

		mTvPrograma.setText(programa.getNombre());
		mTvConductores.setText(programa.getConductoresString());

		mPrograma = programa;
	}
	
	/**
	 * A conductor with an image gets its thumbnail downloaded asynchronously into the view;
	 * otherwise the app logo is set at once.
	 */
	private void tryLoadConductorImagen(Conductor conductor, ImageView imagen) {
		if (conductor.hasImagen()) {
			DownloadImageViewTask task = new DownloadImageViewTask(this, imagen);
			task.execute(conductor.getImagenThumbnailUri());
		}
		else {
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_logo);
			imagen.setImageDrawable(drawable);
		}
	}

	private void loadPrograma() {
		ProgramasProxy proxy = new ProgramasProxy(this);
		proxy.getCurrent(onGetCurrentSuccessHandler, onGetCurrentErrorHandler);
	}
	
	private void setPlayButton() {
		mBtPlayPause.setClickable(true);
		mBtPlayPause.setVisibility(View.VISIBLE);
		mPgProgress.setVisibility(View.INVISIBLE);
		mBtPlayPause.setBackgroundResource(R.drawable.ic_play_triangle);
	}
	
	private void setPauseButton() {
		mBtPlayPause.setClickable(true);
		mBtPlayPause.setVisibility(View.VISIBLE);
		mPgProgress.setVisibility(View.INVISIBLE);
		mBtPlayPause.setBackgroundResource(R.drawable.ic_pause);
	}
	
	private boolean isPanelShown(View panel) {
		return panel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Toggles the panel with a slide animation. Hiding uses INVISIBLE rather than GONE, and
	 * isPanelShown treats anything but VISIBLE as hidden.
	 */
	public void slideUpDown(View panel) {
		if (!isPanelShown(panel)) {
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
			panel.startAnimation(bottomUp);
			panel.setVisibility(View.VISIBLE);
		} else {
			Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
			panel.startAnimation(bottomDown);
			panel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment panel and leaves the activity only when the panel is
		// hidden.
		if (isPanelShown(mLyComment)) {
			slideUpDown(mLyComment);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onMediaSuccess() {
		setPauseButton();
	}

	@Override
	public void onMediaFailed() {
		// Blanking the cached URL makes the next tryStartMediaPlayer fetch a fresh one instead of
		// retrying the URL that failed.
		saveStreamUrlToStorage("");
		Toast.makeText(this, R.string.error_connect_stream, Toast.LENGTH_SHORT).show();
		setPlayButton();
	}

	@Override
	public void onMediaStopped() {
		setPlayButton();
	}

	@Override
	public void onMediaChanged(IPlayable playable) {
		// The playable's object must be a Programa, or the cast throws ClassCastException.
		bindPrograma((Programa) playable.getObject());
	}

	private void saveStreamUrlToStorage(String streamUrl) {
		SharedPreferences localStorage = getSharedPreferences(RADIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = localStorage.edit();
		editor.putString(STREAM_URL_KEY, streamUrl);
		// commit writes synchronously, so the value is stored before the caller starts playback.
		editor.commit();
	}

	private String retrieveStreamUrlFromStorage() {
		SharedPreferences localStorage = getSharedPreferences(RADIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return localStorage.getString(STREAM_URL_KEY, "");
	}
	
	private void loadBanners() {
		// The Mobile Ads SDK is initialized before the banner requests its first ad.
		MobileAds.initialize(this);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	// Listeners
	
	private Response.Listener<Programa> onGetCurrentSuccessHandler = new Response.Listener<Programa>() {
		@Override
		public void onResponse(Programa programa) {
			// A null program leaves the blank texts and images as they are.
			if (programa == null) {
				return;
			}
			bindPrograma(programa);
		}
	};

	private Response.ErrorListener onGetCurrentErrorHandler = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(RadioActivity.this, R.string.error_datos_programa, Toast.LENGTH_SHORT).show();
		}
	};

	private View.OnClickListener onPlayPauseHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stopping updates the button directly, while starting goes through the same loading
			// path used on service connection.
			if (mMediaService.isPlaying()) {
				mMediaService.stop();
				setPlayButton();
			} else {
				tryStartMediaPlayer();
			}
		}
	};
	
	private View.OnClickListener onShareHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RadioActivity.this, ShareActivity.class);
			// The program is sent as a parcelable extra that ShareActivity reads back as an
			// ICompartible.
			intent.putExtra(ShareActivity.COMPARTIBLE, mPrograma);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onCommentHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			slideUpDown(mLyComment);
		}
	};
	
	private View.OnClickListener onCommentWhatsAppHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ContactoActivity.doWhatsApp(RadioActivity.this, R.id.radio_drawer_layout);
		}
	};

	private View.OnClickListener onCommentTwitterHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ContactoActivity.doTwitter(RadioActivity.this);
		}
	};
	
	private View.OnClickListener onTutorialHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RadioActivity.this, TutorialActivity.class);
			startActivity(intent);
		}
	};


}
