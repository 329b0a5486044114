/*
 * Bound Android service that plays one IPlayable at a time with an ExoPlayer and reports results
 * to one OnMediaPlayListener. It also keeps an ongoing notification up while playback runs.
 * Clients bind, get the instance through MediaBinder and call playAsync; the player callbacks then
 * set mIsPlaying, show or cancel the notification and call the listener. A call-state listener
 * stops playback when the phone rings and replays the same playable when the line goes idle.
 * requestStop only sets a flag; the stop happens at the next STATE_READY.
 */
package ar.com.tellevex.radiolibertad.media;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.SimpleExoPlayer;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.IPlayable;
import ar.com.tellevex.radiolibertad.model.IPlayableChanged;

/**
 * Implements Player.Listener so the player callbacks run here, and IPlayableChanged so the current
 * playable can tell the service it has been replaced.
 */
public class MediaService extends Service implements Player.Listener, IPlayableChanged {
    /**
     * One id is used both to post and to cancel, so at most one player notification is shown.
     */
    private static final int NOTIFICATION_ID = 347408;
    /**
     * Extra key on the start intent that the notification's stop button sends. When it is true,
     * onStartCommand stops playback and the service.
     */
    private static final String NOTIFICATION_STOPPED = "NotificationStopped";
    private static final String CHANNEL_ID = "reproduccion";

    /**
     * Only one listener is held at a time. Each playAsync replaces it and onUnbind clears it.
     */
    public interface OnMediaPlayListener {
        void onMediaSuccess();
        void onMediaFailed();
        void onMediaStopped();

        void onMediaChanged(IPlayable playable);
    }

    /**
     * Returns the service object itself, so a bound client calls its public methods directly.
     */
    public class MediaBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    /**
     * mIsPlaying becomes true only on STATE_READY with playWhenReady set; stop and pause clear it.
     * mIncomingCall records that ringing caused the stop, so the idle state restarts playback only
     * in that case.
     */
    private boolean mIsPlaying, mIncomingCall;
    /**
     * Saved by pause() and restored on the next STATE_READY while playing; resume() drops it.
     */
    private long mCurrentPosition;
    /**
     * Deferred stop flag, set by requestStop and consumed at the next STATE_READY.
     */
    private boolean mRequestStop;
    private SimpleExoPlayer exoPlayer;
    private String mActualUrl;

    private OnMediaPlayListener mOnMediaPlayListener;

    /**
     * Current item. playAsync and onPlayableChanged set it, and stop does not clear it, so the
     * phone-idle and live-restart paths can replay it.
     */
    private IPlayable mPlayable;

    private final IBinder mMediaBinder = new MediaBinder();

    public MediaService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The player is built once per service life and released in onDestroy.
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        exoPlayer.addListener(this);

        //escucha el estado del telefono para detener la reproduccion durante llamadas entrantes
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // getSystemService can return null, and then calls are not watched.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy() {
        // Stop runs before release so that the listener and the notification are cleared while the
        // player is still usable.
        stop();
        exoPlayer.release();
        // Calls are no longer watched once the service is gone.
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        Log.d("MediaService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stop();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMediaBinder;
    }

    /**
     * Dropping the listener stops callbacks from reaching a client that has unbound. Returning
     * false means onRebind is not called.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        mOnMediaPlayListener = null;
        return false;
    }

    @SuppressWarnings("deprecation")
    public void playAsync(IPlayable playable, OnMediaPlayListener listener) {
        mPlayable = playable;
        mActualUrl = playable.getUri();
        mOnMediaPlayListener = listener;

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(mActualUrl));
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.play();

        resume();
    }

    /**
     * May run more than once. The player is stopped while buffering or paused too, so it does not
     * start later. The listener gets onMediaStopped and the notification is cancelled even when
     * nothing was playing.
     */
    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            mIsPlaying = false;
            if (mOnMediaPlayListener != null)
                mOnMediaPlayListener.onMediaStopped();

            if (mPlayable != null)
                mPlayable.stopNotifyPlaying();
        }

        cancelNotificacion();
    }

    public boolean isPlaying() {
        // After pause both terms are false, so the result is false.
        return mIsPlaying || exoPlayer.isPlaying();
    }

    public boolean isPlaying(IPlayable playable) {
        // Matches by URI string, so two different objects for the same stream count as the same
        // item.
        return this.isPlaying() && mPlayable.getUri().equals(playable.getUri());
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return exoPlayer.getDuration();
    }

    /**
     * Only STATE_READY and STATE_ENDED are handled; buffering and idle states change nothing.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_READY:
                if (mRequestStop) {
                    mRequestStop = false;
                    stop();
                    return;
                }
                // A READY while paused, such as the one after the seek to 0 at a note's end, is not
                // a new start: the note rests where it is until resume().
                if (!exoPlayer.getPlayWhenReady()) break;

                // Example: pause at 42000 ms saves 42000. A later STATE_READY while playing seeks
                // to 42000 if that is below the duration; 0 means there is no saved position.
                if (mCurrentPosition != 0 && mCurrentPosition < exoPlayer.getDuration()) {
                    exoPlayer.seekTo(mCurrentPosition);
                }
                mIsPlaying = true;

                // The playable registers this service for change callbacks. The notification then
                // shows its title, and the listener is told last.
                if (mPlayable != null)
                    mPlayable.notifyPlaying(this);

                showNotification();

                if (mOnMediaPlayListener != null)
                    mOnMediaPlayListener.onMediaSuccess();
                break;
            case Player.STATE_ENDED:
                Log.d("MEDIA_SERVICE", "FINISH LIVE!");
                //Si es streaming se termino el live, lo reiniciamos.
                try {
                    // Only live streams restart: stop, then replay the same playable with the same
                    // listener. An exception such as a null mPlayable is logged and not rethrown.
                    if (mPlayable.isLiveStream()) {
                        stop();
                        playAsync(mPlayable, mOnMediaPlayListener);
                    }
                } catch (Exception ex) {
                    Log.e("MEDIA_SERVICE", ex.getMessage());
                }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // stop() runs first and calls onMediaStopped, so the listener gets onMediaStopped and then
        // onMediaFailed.
        stop();

        Log.e("MediaService", "Estado inv\u00e1lido", error);
        if (mOnMediaPlayListener != null)
            mOnMediaPlayListener.onMediaFailed();
    }

    public IPlayable getPlayable() {
        return mPlayable;
    }

    /**
     * Needs a non-null mPlayable, because its intent and title are read. Request code 0 with
     * FLAG_UPDATE_CURRENT makes repeated calls reuse and update the same pending intents.
     */
    private void showNotification() {
        @SuppressLint("UnspecifiedImmutableFlag")
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_mini_logo);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                mPlayable.getIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // The stop button starts this service again with NOTIFICATION_STOPPED set, and
        // onStartCommand acts on that.
        Intent stopNotificationIntent = new Intent(this, MediaService.class);
        stopNotificationIntent.putExtra(NOTIFICATION_STOPPED, true);
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent stopIntent = PendingIntent
                .getService(this,0, stopNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.media_player_notification);

        contentView.setOnClickPendingIntent(R.id.media_player_bt_stop, stopIntent);
        contentView.setImageViewResource(R.id.media_player_iv_icon, R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.media_player_tv_title, getResources().getString(R.string.app_name));
        contentView.setTextViewText(R.id.media_player_tv_content, mPlayable.getTitulo());

        Notification notification = builder.build();
        // The user cannot swipe the notification away; only cancelNotificacion removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notification.contentView = contentView;


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.menu_escuchar_radio), NotificationManager.IMPORTANCE_LOW));
        // Posting with the same id replaces the earlier notification, for example to show a new
        // title after onPlayableChanged.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents that carry the stop extra do anything. START_NOT_STICKY means the system
        // does not recreate the service after killing it.
        if (intent.getBooleanExtra(NOTIFICATION_STOPPED, false)) {
            stop();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void cancelNotificacion() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public void pause() {
        exoPlayer.pause();
        mIsPlaying = false;
        // The position is read after pausing, so it is the point where playback stopped.
        mCurrentPosition = exoPlayer.getCurrentPosition();

        // The notification goes away on pause even though the item stays loaded.
        cancelNotificacion();
    }

    public void resume() {
        exoPlayer.play();
        mCurrentPosition = 0;
    }

    public void seekTo(int position) {
        // The int position in milliseconds is widened to long.
        exoPlayer.seekTo(position);
    }

    public void requestStop() {
        mRequestStop = true;
    }

    @Override
    public void onPlayableChanged(IPlayable playable) {
        mPlayable = playable;
        showNotification();
        if (mOnMediaPlayListener != null)
            mOnMediaPlayListener.onMediaChanged(playable);
    }

    /**
     * Field initializers run before onCreate, so the listener exists when onCreate registers it.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                stop();
                mIncomingCall = true;
            } else if (TelephonyManager.CALL_STATE_IDLE == state && mIncomingCall) {
                mIncomingCall = false;
                // Playback restarts only if an item and a listener are both present, so nothing
                // restarts after the client has unbound.
                if (mPlayable != null && mOnMediaPlayListener != null) {
                    playAsync(mPlayable, mOnMediaPlayListener);
                }

            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };


}
