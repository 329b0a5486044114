/*
 * Adapts a Nota to the player's IPlayable contract: title, audio URI and image come from the note,
 * and it is never a live stream. getIntent opens the activity class given at construction and
 * passes the note id, columnist and program as extras. When playback starts, notifyPlaying reports
 * a play for the note to the server through NotasProxy.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ar.com.tellevex.radiolibertad.proxy.NotasProxy;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NotaPlayable implements IPlayable {

    /**
     * Extra keys for getIntent; the receiving activity must read the same names.
     */
    public static final String NOTA = "Nota";
    public static final String COLUMNISTA = "Columnista";
    public static final String PROGRAMA = "Programa";

    private Nota mNota;
    private final Class mActivityClass;
    private Context mContext;

    public NotaPlayable(Nota nota, Context context, Class activityClass) {
        mNota = nota;
        mContext = context;
        mActivityClass = activityClass;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, mActivityClass);
        // The note id goes as a string, while columnist and program go as objects that Nota builds
        // fresh.
        intent.putExtra(NOTA, mNota.getId().toString());
        intent.putExtra(COLUMNISTA, mNota.getColumnista());
        intent.putExtra(PROGRAMA, mNota.getPrograma());
        return intent;
    }

    @Override
    public boolean hasImage() {
        return mNota.hasImagen();
    }

    @Override
    public Uri getImageUri() {
        return Uri.parse(mNota.getImagenThumbnailUri());
    }

    @Override
    public String getTitulo() {
        return mNota.getTitulo();
    }

    @Override
    public String getUri() {
        return mNota.getAudioUri();
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }

    /**
     * The server's answer reaches only the empty listeners below, so neither success nor failure
     * changes anything, and caller is never called back.
     */
    @Override
    public void notifyPlaying(final IPlayableChanged caller) {
        NotasProxy notasProxy = new NotasProxy(mContext);
        notasProxy.putReproduccion(mNota.getId(), onReproduccionSuccessHandler, onReproduccionErrorHandler);
    }

    @Override
    public void stopNotifyPlaying() {

    }

    @Override
    public Object getObject() {
        return mNota;
    }

    /**
     * Kept as fields, so every notifyPlaying call reuses the same two listener instances.
     */
    private Response.Listener<Void> onReproduccionSuccessHandler = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {

        }
    };
    private Response.ErrorListener onReproduccionErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };
}
