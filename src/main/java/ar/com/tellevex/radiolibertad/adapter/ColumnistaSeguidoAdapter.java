/*
 * Lists the columnists the user follows, each with a remove button. A click sends a removal
 * request through PreferenciasProxy. On success the hosting context is cast to
 * OnQuitarColumnistaSeguidoListener and told to refresh; on failure a toast is shown. The context
 * passed to the constructor therefore has to implement that interface.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class ColumnistaSeguidoAdapter extends BaseModelAdapter<ColumnistaBase> {

    /**
     * Implemented by the hosting context, which reloads the list after a successful removal.
     */
    public interface OnQuitarColumnistaSeguidoListener {

        public void onQuitarColumnistaSeguido();
    }

    /**
     * A private field set from the same constructor context. The response listeners below read
     * this field.
     */
    private Context mContext;

    public ColumnistaSeguidoAdapter(Context context, List<ColumnistaBase> objects) {

        super(context, objects, R.layout.columnistas_seguidos_list_row);

        mContext = context;
    }

    @Override
    protected View buildView(View layout, final ColumnistaBase modelObject) {

        TextView tvNombre = (TextView) layout.findViewById(R.id.columnista_seguido_row_tv_nombre);
        tvNombre.setText(modelObject.getNombreCompleto());

        ImageView ivRemove = (ImageView) layout.findViewById(R.id.columnista_seguido_row_bt_remove);
        // The anonymous listener captures this row's modelObject, so a click removes exactly that
        // columnist by id.
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenciasProxy proxy = new PreferenciasProxy(mContext);
                // The request is asynchronous and the list is not changed here. The visible list
                // only updates through the listener once the removal succeeds.
                proxy.quitarColumnistaBase(modelObject.getId(), onQuitarColumnistaSeguidoSuccess, onQuitarColumnistaSeguidoError);
            }
        });

        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvNombre);

        return layout;
    }

    /**
     * The field initializer runs before the constructor body, but mContext is only read when a
     * response arrives, after the constructor has assigned it.
     */
    private Response.Listener<Void> onQuitarColumnistaSeguidoSuccess = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {

            // Throws ClassCastException if the context does not implement the interface.
            OnQuitarColumnistaSeguidoListener listener = (OnQuitarColumnistaSeguidoListener) mContext;
            listener.onQuitarColumnistaSeguido();
        }
    };

    private Response.ErrorListener onQuitarColumnistaSeguidoError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            Toast.makeText(mContext, R.string.error_quitar_columnista, Toast.LENGTH_SHORT).show();
        }
    };
}
