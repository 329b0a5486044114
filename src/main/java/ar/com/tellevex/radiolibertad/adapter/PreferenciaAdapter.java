/*
 * Lists the user's followed interest topics, each with a remove button. A click sends a removal
 * request through PreferenciasProxy. On success the hosting context, which must implement
 * OnQuitarTemaInteresListener, is told to refresh. The error listener leaves the list and the
 * screen as they are.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.TemaInteres;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class PreferenciaAdapter extends BaseModelAdapter<TemaInteres> {

    /**
     * Implemented by the hosting context, which reloads the topics after a removal succeeds.
     */
    public interface OnQuitarTemaInteresListener {

        public void onQuitarTemaInteres();
    }

    /**
     * A private field set from the constructor context and read by the response listeners when a
     * reply arrives.
     */
    private Context mContext;

    public PreferenciaAdapter(Context context, List<TemaInteres> objects) {

        super(context, objects, R.layout.preferencia_list_row);

        mContext = context;
    }

    @Override
    protected View buildView(View layout, final TemaInteres temaInteres) {

        TextView tvNombre = (TextView) layout.findViewById(R.id.preferencia_row_tv_nombre);
        tvNombre.setText(temaInteres.getNombre());

        ImageView ivRemove = (ImageView) layout.findViewById(R.id.preferencia_row_bt_remove);
        // The listener captures this row's temaInteres, so the request carries that topic's id.
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenciasProxy proxy = new PreferenciasProxy(mContext);
                // This is an asynchronous call. Nothing in the list changes until the success
                // listener runs.
                proxy.quitarTemaInteres(temaInteres.getId(), onQuitarTemaInteresSuccess, onQuitarTemaInteresError);
            }
        });

        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvNombre);

        return layout;
    }

    private Response.Listener<Void> onQuitarTemaInteresSuccess = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {

            // Throws ClassCastException if the context does not implement the interface.
            OnQuitarTemaInteresListener listener = (OnQuitarTemaInteresListener) mContext;
            listener.onQuitarTemaInteres();
        }
    };

    private Response.ErrorListener onQuitarTemaInteresError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // algún mensajito?
        }
    };
}
