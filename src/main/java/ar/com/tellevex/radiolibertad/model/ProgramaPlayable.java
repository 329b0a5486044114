/*
 * Wraps a live-stream program as a playable item and keeps its program data fresh while it plays.
 * The constructor builds a Timer and a task but schedules nothing. notifyPlaying schedules the
 * task, and each run sends ProgramasProxy.putReproduccion. On success the returned Programa
 * replaces mPrograma and the registered listener is told. stopNotifyPlaying cancels the timer and
 * drops the listener, so a new notifyPlaying is needed to restart updates.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ar.com.tellevex.radiolibertad.proxy.ProgramasProxy;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

public class ProgramaPlayable implements IPlayable
{
    private String mUri;
    private Programa mPrograma;
    private Class mActivityClass;

    private Timer mTimerUpdatePrograma;
    private TimerTask mTimerTask;
    private IPlayableChanged mPlayableChangedListener;
    private ProgramasProxy mProgramasProxy;

    /**
     * Refresh period in milliseconds: 300000 ms = 300 s = 5 minutes.
     */
    private static final int TIMER_UPDATE_PROGRAMA_PERIOD = 300000; // 5 minutos

    public ProgramaPlayable(Programa programa, String uri, Context context, Class activityClass)
    {
        mPrograma = programa;
        mUri = uri;
        mActivityClass = activityClass;
        mProgramasProxy = new ProgramasProxy(context);
        mTimerUpdatePrograma = new Timer();
        initializeTimerTask();
    }

    @Override
    public Intent getIntent(Context context)
    {
        return new Intent(context, mActivityClass);
    }

    @Override
    public String getUri()
    {
        return mUri;
    }

    @Override
    public Uri getImageUri()
    {
        return null;
    }

    @Override
    public boolean hasImage()
    {
        return false;
    }

    @Override
    public boolean isLiveStream()
    {
        return true;
    }

    @Override
    public String getTitulo()
    {
        // Gives an empty title, not null, while no program is set.
        return mPrograma != null ? mPrograma.getNombre() : "";
    }

    @Override
    public Object getObject()
    {
        return mPrograma;
    }

    @Override
    public void notifyPlaying(IPlayableChanged playableChangedListener)
    {
        // After stopNotifyPlaying the timer is null: playing again, as after a call, gets a new
        // timer and task.
        if (mTimerUpdatePrograma == null)
        {
            mTimerUpdatePrograma = new Timer();
            initializeTimerTask();
        }

        // The first refresh runs one second after playback starts, then every
        // TIMER_UPDATE_PROGRAMA_PERIOD. A TimerTask can be scheduled only once, so call this at
        // most once between two stopNotifyPlaying calls.
        mTimerUpdatePrograma.schedule(mTimerTask, 1000, TIMER_UPDATE_PROGRAMA_PERIOD);
        mPlayableChangedListener = playableChangedListener;
    }

    @Override
    public void stopNotifyPlaying()
    {
        // Cleared first so a response still in flight after the stop updates mPrograma but
        // notifies no one.
        mPlayableChangedListener = null;

        if (mTimerUpdatePrograma != null)
        {
            mTimerUpdatePrograma.cancel();
            mTimerUpdatePrograma = null;
            mTimerTask = null;
        }
    }

    private void initializeTimerTask()
    {
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own thread each period, so every tick issues a new request.
                mProgramasProxy.putReproduccion(new Response.Listener<Programa>()
                {
                    @Override
                    public void onResponse(Programa programa)
                    {
                        // The server's reply becomes the current program, so getTitulo and
                        // getObject reflect it from now on.
                        mPrograma = programa;

                        if (mPlayableChangedListener != null)
                        {
                            mPlayableChangedListener.onPlayableChanged(ProgramaPlayable.this);
                        }
                    }

                }, new Response.ErrorListener()
                {
                    // Errors are ignored: mPrograma keeps its last value and the next tick tries
                    // again.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                });
            }
        };
    }
}
