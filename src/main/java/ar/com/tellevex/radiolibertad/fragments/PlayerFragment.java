/*
 * Shows a slide-up player panel for one Nota and drives its playback through a bound MediaService.
 * onStart binds and starts the service. A caller either plays a Nota with playNota once the
 * service is connected, or records it with scheduleToPlayNota so that onServiceConnected plays it.
 * playNota fills the panel, opens it and asks the service to play asynchronously. The service
 * reports back through the OnMediaPlayListener methods, and onMediaSuccess starts a Handler loop
 * that moves the seekbar and rewinds at the end. Opening the panel also queries the favourite
 * state from the server, and the save buttons toggle it through the user proxy.
 */
package ar.com.tellevex.radiolibertad.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ar.com.tellevex.radiolibertad.LoginActivity;
import ar.com.tellevex.radiolibertad.MisAudiosActivity;
import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.ShareActivity;
import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.media.MediaService;
import ar.com.tellevex.radiolibertad.model.IPlayable;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.model.NotaPlayable;
import ar.com.tellevex.radiolibertad.proxy.NotasProxy;
import ar.com.tellevex.radiolibertad.proxy.UsuariosProxy;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Implements the service listener because startMediaPlayer passes this fragment to playAsync, so
 * the outcome of each play request arrives in onMediaSuccess or onMediaFailed.
 */
public class PlayerFragment extends Fragment implements MediaService.OnMediaPlayListener {

    private TextView mTvTituloPrincipal;
    private TextView mTvBajadaResumen;
    private TextView mTvBajada;
    private ImageButton mBtPlayPause;

    /**
     * The seekbar polling runnable is posted and removed on this Handler, so each removeCallbacks
     * call below cancels the next pending poll.
     */
    private Handler mHandler = new Handler();
    private ViewGroup mLyBajada;
    private ViewGroup mLyTop;
    private ViewGroup mLyBottom;
    private ImageButton mBtBackBajada;
    private ImageButton mBtSave;
    private Button mBtSaveOther;
    private View mMain;
    private ProgressBar mPbProgress;
    private ImageView mIvNotaImagen;
    private MediaService mMediaService;
    private Intent mPlayIntent;
    private boolean mMediaBound = false;
    private SeekBar mSbSeekBar;
    /**
     * Used both as the polling period and as the margin before the end at which the audio counts
     * as finished.
     */
    private int mSeekBarIntervalMs = 1000;
    /**
     * Set from the service in onMediaSuccess and read by the polling runnable to detect the end of
     * the audio, in the same unit as getCurrentPosition.
     */
    private long mAudioDuration;
    /**
     * Set in onPause and cleared by startMediaPlayer; while set, onMediaSuccess updates the
     * seekbar but neither shows the pause button nor starts polling.
     */
    private boolean mFragmentPaused;
    private ImageView mIvAutorImagen;
    private Nota mNota;
    private AdView mAdView;
    /**
     * Local view of whether mNota is a favourite, reset to false on each open and changed by the
     * server answer or by a tap on a save button.
     */
    private boolean mEsFavorito;
    /**
     * Marks a pending request to play mNota that onServiceConnected carries out once the service
     * is available.
     */
    private boolean mIsScheduled;

    private ServiceConnection mediaConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Only the first connection is taken; a repeated callback returns before the
            // deferred-play check, so it never starts playback a second time.
            if (!mMediaBound) {
                MediaService.MediaBinder binder = (MediaService.MediaBinder) service;
                mMediaService = binder.getService();
                mMediaBound = true;
            } else {
                return;
            }

            // Plays a Nota recorded by scheduleToPlayNota before the binding finished.
            if (mIsScheduled && mNota != null)
                playNota(mNota);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared, so a later onServiceConnected is accepted again;
            // mMediaService keeps its last value.
            mMediaBound = false;
        }
    };

    public PlayerFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // mPlayIntent is kept after the first call, so each fragment instance binds and starts the
        // service once; starting it as well as binding lets it outlive the binding.
        if(mPlayIntent==null){
            mPlayIntent = new Intent(getActivity(), MediaService.class);
            getActivity().bindService(mPlayIntent, mediaConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(mPlayIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so the runnable no longer touches the views after destruction.
        mHandler.removeCallbacks(mSeekBarRunnable);
        // Audio that is still playing is left running in the service; only a paused or stopped
        // player is stopped here.
        if (mMediaService != null && !mMediaService.isPlaying())
            stopMediaPlayer();
        // The connection is null when onPause already unbound it, which avoids unbinding twice, as
        // unbindService throws IllegalArgumentException for a connection that is not bound.
        if (mediaConnection != null) {
            getActivity().unbindService(mediaConnection);
            mediaConnection = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the service has connected, the connection is gone for good; a later onResume only
        // refreshes the button from the service it already holds. A binding that has not connected
        // yet is kept, since onStart binds only once, and onDestroy unbinds it.
        if (mediaConnection != null && mMediaService != null) {
            getActivity().unbindService(mediaConnection);
            mediaConnection = null;
        }
        mFragmentPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the service connects there is no state to mirror on the button.
        if (mMediaService == null) return;

        if (mMediaService.isPlaying())
            setPauseButton();
        else
            setPlayButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMain = inflater.inflate(R.layout.fragment_player, container, false);
        // The panel starts hidden as GONE; openFullPlayer is what shows it.
        mMain.setVisibility(View.GONE);

        // Buttons.
        ImageButton btMinus = (ImageButton) mMain.findViewById(R.id.player_bt_minus);
        btMinus.setOnClickListener(onMinusClickHandler);
        mBtPlayPause = (ImageButton) mMain.findViewById(R.id.player_bt_play_pause);
        mBtPlayPause.setOnClickListener(onPlayPauseHandler);

        // Texts and layouts.
        mTvTituloPrincipal = (TextView) mMain.findViewById(R.id.player_tv_titulo_principal);
        mTvBajadaResumen = (TextView) mMain.findViewById(R.id.player_tv_bajada_resumen);
        mTvBajada = (TextView) mMain.findViewById(R.id.player_tv_bajada);
        mLyBajada = (ViewGroup) mMain.findViewById(R.id.player_ly_bajada);
        mBtBackBajada = (ImageButton) mMain.findViewById(R.id.player_bt_back_bajada);
        mLyTop = (ViewGroup) mMain.findViewById(R.id.player_ly_top);
        mLyBottom = (ViewGroup) mMain.findViewById(R.id.player_ly_bottom);

        // Images.
        mIvNotaImagen = (ImageView) mMain.findViewById(R.id.player_iv_nota_imagen);
        mIvAutorImagen = (ImageView) mMain.findViewById(R.id.player_iv_autor_imagen);

        // Seekbars.
        mSbSeekBar = (SeekBar) mMain.findViewById(R.id.player_sb_seekbar);
        mSbSeekBar.setOnSeekBarChangeListener(onSeekBarChangeHandler);
        // Tints the seekbar track with the app's primary colour.
        mSbSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), R.color.primary), PorterDuff.Mode.SRC_IN));

        // Progress.
        mPbProgress = (ProgressBar) mMain.findViewById(R.id.player_pb_progress);

        // Save.
        mBtSave = (ImageButton) mMain.findViewById(R.id.player_bt_save);
        mBtSaveOther = (Button) mMain.findViewById(R.id.player_bt_save_other);
        mBtSave.setOnClickListener(onSaveHandler);
        mBtSaveOther.setOnClickListener(onSaveHandler);

        // Share.
        ImageButton buttonShare = (ImageButton) mMain.findViewById(R.id.player_bt_share);
        Button buttonShareOther = (Button) mMain.findViewById(R.id.player_bt_share_other);
        buttonShare.setOnClickListener(onShareClickHandler);
        buttonShareOther.setOnClickListener(onShareClickHandler);

        // Toggle bajada.
        mTvBajadaResumen.setOnClickListener(onBajadaHandler);
        mBtBackBajada.setOnClickListener(onBajadaHandler);

        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR,
                mTvTituloPrincipal);
        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.ROBOTO_LIGHT,
                mBtSaveOther, buttonShareOther);
        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.ROBOTO_CONDENSED_LIGHT,
                mTvBajada, mTvBajadaResumen);

        mAdView = (AdView) mMain.findViewById(R.id.adView);
        loadBanners();

        return mMain;
    }

    /**
     * Only VISIBLE counts as shown, so both the initial GONE and the INVISIBLE set by
     * closeFullPlayer count as hidden.
     */
    private boolean isPanelShown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public void openFullPlayer() {
        // Reopening a shown panel is a no-op, so the favourite query below is not repeated.
        if (isPanelShown(mMain)) return;

        // The button shows the non-favourite state until the server answers true; a false answer
        // or an error leaves it that way. mNota must already be set, as it is in playNota.
        mEsFavorito = false;
        setFavoritoButton();
        new NotasProxy(getActivity()).esFavorito(mNota.getId(), esFavoritoSuccessHandler, onSaveErrorHandler);
        mMain.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
        mMain.startAnimation(bottomUp);

        // If the full bajada was left expanded (top section GONE), the panel reopens collapsed to
        // the summary.
        if (mLyTop.getVisibility() == View.GONE)
            toggleBajada();
    }

    public void closeFullPlayer() {
        if (!isPanelShown(mMain)) return;

        Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
        mMain.startAnimation(bottomDown);
        // The panel becomes INVISIBLE at once while the slide-down animation plays, so
        // isInFullMode reports false right away.
        mMain.setVisibility(View.INVISIBLE);
    }

    private Response.Listener<Boolean> esFavoritoSuccessHandler = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            if (response) {
                mEsFavorito = true;
                setFavoritoButton();
            }
        }
    };

    private void setFavoritoButton() {
        if (mEsFavorito) {
            mBtSaveOther.setText(R.string.player_quitar_favorito);
            mBtSave.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_fav_white_fill));
        } else {
            mBtSaveOther.setText(R.string.player_favorito);
            mBtSave.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_fav_white));
        }
    }

    /**
     * Only records the Nota. It is played by onServiceConnected, so once the service is already
     * connected this call alone starts nothing.
     */
    public void scheduleToPlayNota(Nota nota) {
        mNota = nota;
        mIsScheduled = true;
    }

    public void playNota(Nota nota) {
        // The flag is cleared before the null check, so a call made before the service connects
        // drops the request and leaves mNota unchanged.
        mIsScheduled = false;
        if (mMediaService == null) return;

        mNota = nota;
        mSbSeekBar.setProgress(0);
        // The spinner replaces the play button until onMediaSuccess or onMediaFailed swaps them
        // back.
        mPbProgress.setVisibility(View.VISIBLE);
        mBtPlayPause.setVisibility(View.INVISIBLE);

        mTvTituloPrincipal.setText(nota.getTitulo());
        mTvBajada.setText(nota.getBajada());
        mTvBajadaResumen.setText(nota.getBajadaResumen());

        // Load images in background.
        mIvNotaImagen.setImageDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_logo));
        mIvAutorImagen.setImageDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_logo));

        if (nota.hasImagen())
            new DownloadImageViewTask(getActivity(), mIvNotaImagen).execute(nota.getImagenThumbnailUri());

        if (nota.hasAutorImagen())
            new DownloadImageViewTask(getActivity(), mIvAutorImagen).execute(nota.getAutorImagenThumbnailUri());

        openFullPlayer();
        startMediaPlayer();
    }

    private void startMediaPlayer() {
        mFragmentPaused = false;
        // Built for each start; the service compares it in isPlaying to tell whether this Nota is
        // already the one playing.
        NotaPlayable mediaPlayable = new NotaPlayable(mNota, getActivity(), getActivity().getClass());

        // If this Nota is already playing, only the seekbar and button are resynchronised through
        // onMediaSuccess, without restarting the audio.
        if (mMediaService != null && mMediaService.isPlaying(mediaPlayable)) {
            onMediaSuccess();
            return;
        }

        // Stops any other audio and its polling before the new request. mMediaService is non-null
        // here because playNota returns early otherwise.
        stopMediaPlayer();
        // Start on async. MediaService listener handles results.
        mMediaService.playAsync(mediaPlayable, this);
    }

    private void stopMediaPlayer() {
        if (mMediaService != null) {
            mHandler.removeCallbacks(mSeekBarRunnable);
            mMediaService.stop();
        }
    }

    private void mediaServiceFailed() {
        // getActivity is null once the fragment is detached, and then the failure is not shown at
        // all.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.error_connect_stream, Toast.LENGTH_SHORT).show();
            setPlayButton();
        }
    }

    public boolean isPlaying() {
        return mMediaService != null && mMediaService.isPlaying();
    }

    private void setPlayButton() {
        mBtPlayPause.setVisibility(View.VISIBLE);
        mPbProgress.setVisibility(View.INVISIBLE);
        mBtPlayPause.setBackgroundResource(R.drawable.ic_play_triangle);
    }

    private void setPauseButton() {
        mBtPlayPause.setClickable(true);
        mBtPlayPause.setVisibility(View.VISIBLE);
        mPbProgress.setVisibility(View.INVISIBLE);
        mBtPlayPause.setBackgroundResource(R.drawable.ic_pause);
    }

    /**
     * Switches between two states, chosen by whether the top section is visible: expanded, with
     * the full bajada and the top slid out, or collapsed, with the summary and the top and bottom
     * sections slid back in.
     */
    private void toggleBajada() {
        if (mLyTop.getVisibility() == View.VISIBLE) {
            mTvBajadaResumen.setVisibility(View.GONE);
            mLyBajada.setVisibility(View.VISIBLE);

            // Slide up (visible -> gone).
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_to_out);
            mLyTop.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is applied only when the slide ends; until then mLyTop still reports
                    // VISIBLE, and a tap during the animation takes the same branch again.
                    mLyTop.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            mLyBajada.setVisibility(View.GONE);
            mTvBajadaResumen.setVisibility(View.VISIBLE);
            // The bottom section stays hidden while the top slides in and then slides up itself
            // when that animation ends, so the two animations run one after another.
            mLyBottom.setVisibility(View.GONE);

            // Slide down (gone -> visible).
            Animation animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_from_out);
            mLyTop.startAnimation(animationDown);
            animationDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLyTop.setVisibility(View.VISIBLE);
                    mLyBottom.setVisibility(View.VISIBLE);
                    Animation animationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_from_bottom);
                    mLyBottom.startAnimation(animationUp);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public boolean isInFullMode() {
        return mMain.getVisibility() == View.VISIBLE;
    }

    /**
     * Polls the service position. With a 1000 interval and a duration of 60000, a position of
     * 58500 gives 59500, which is below 60000, so progress becomes 58500 and the loop reposts. A
     * position of 59000 reaches 60000, so the audio is paused and rewound to 0 and the play button
     * returns.
     */
    private Runnable mSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaService != null) {
                long currentPosition = mMediaService.getCurrentPosition();
                // Check audio is ended.
                if (currentPosition + mSeekBarIntervalMs >= mAudioDuration) {
                    mHandler.removeCallbacks(mSeekBarRunnable);
                    mMediaService.pause();
                    mMediaService.seekTo(0); // Move to the beginning.
                    mSbSeekBar.setProgress(0);
                    setPlayButton();
                    return;
                }

                mSbSeekBar.setProgress((int) currentPosition);
                // Reposts only while the service is playing, so pausing ends the loop without an
                // explicit removal.
                if (mMediaService.isPlaying()) mHandler.postDelayed(this, mSeekBarIntervalMs);
            }
        }
    };

    @Override
    public void onMediaChanged(IPlayable newMedia) {
    }

    @Override
    public void onMediaSuccess() {
        if (getActivity() == null) return;

        mAudioDuration = mMediaService.getDuration();
        mSbSeekBar.setMax(0);
        // The seekbar range follows the duration, so its progress values map directly to the
        // positions passed to seekTo.
        mSbSeekBar.setMax((int) mAudioDuration);
        mSbSeekBar.setProgress((int) mMediaService.getCurrentPosition());
        if (!mFragmentPaused) {
            setPauseButton();
            mHandler.post(mSeekBarRunnable);
        }
    }

    @Override
    public void onMediaStopped() {
    }

    @Override
    public void onMediaFailed() {
        mediaServiceFailed();
    }

    private View.OnClickListener onPlayPauseHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMediaService == null) {
                // Plays as soon as the service is bound.
                scheduleToPlayNota(mNota);
                return;
            }

            // Pause cancels polling. Resume restarts it one interval later instead of immediately,
            // so the bar catches up after a second.
            if (mMediaService.isPlaying()) {
                mMediaService.pause();
                mHandler.removeCallbacks(mSeekBarRunnable);
                setPlayButton();
            } else {
                mMediaService.resume();
                mHandler.postDelayed(mSeekBarRunnable, mSeekBarIntervalMs);
                setPauseButton();
            }
        }
    };

    private View.OnClickListener onSaveHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no Nota loaded, there is nothing to save or remove.
            if (mNota == null) return;

            // The flag and button change before the server answers. Because the error handler
            // ignores failures, a failed request leaves the button in the toggled state.
            mEsFavorito = !mEsFavorito;
            if (mEsFavorito) {
                // Without a login, no request is sent, the flag is set back and the login screen
                // opens instead.
                if (AuthManager.isUserLogged(getActivity())) {
                    new UsuariosProxy(getActivity()).addNota(mNota.getId(), onSaveSuccessHandler, onSaveErrorHandler);
                    setFavoritoButton();
                } else {
                    mEsFavorito = false;
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                // Removal runs without the login check that adding uses.
                new UsuariosProxy(getActivity()).removeNota(mNota.getId(), onRemoveSuccessHandler, onSaveErrorHandler);
                setFavoritoButton();
            }
        }
    };

    private Response.Listener<Void> onSaveSuccessHandler = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            // Refreshes the favourites list only when the host activity shows one.
            if (getActivity() instanceof MisAudiosActivity)
                ((MisAudiosActivity) getActivity()).refreshFavoritos();
        }
    };

    private Response.Listener<Void> onRemoveSuccessHandler = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            if (getActivity() instanceof MisAudiosActivity)
                ((MisAudiosActivity) getActivity()).refreshFavoritos();
        }
    };

    /**
     * Shared by the favourite query and the add and remove requests; every error is ignored.
     */
    private Response.ErrorListener onSaveErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    private View.OnClickListener onMinusClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeFullPlayer();
        }
    };

    private View.OnClickListener onShareClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            // The Nota is passed to ShareActivity as an extra under its COMPARTIBLE key.
            intent.putExtra(ShareActivity.COMPARTIBLE, mNota);
            startActivity(intent);
        }
    };

    private View.OnClickListener onBajadaHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleBajada();
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeHandler = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mMediaService == null) return;
            // fromUser excludes the runnable's own setProgress calls. Dragging while paused moves
            // the bar without seeking.
            if (fromUser && mMediaService.isPlaying())
                mMediaService.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private void loadBanners() {
        // Runs each time the view is created, before the banner request is sent.
        MobileAds.initialize(getContext());
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Lets the host tell whether playNota would act now or whether scheduleToPlayNota is needed.
     */
    public boolean isMediaServiceReady() {
        return mMediaService != null;
    }

    public boolean hasNota() {
        return mNota != null;
    }

    public Nota getNota() {
        return mNota;
    }
}
