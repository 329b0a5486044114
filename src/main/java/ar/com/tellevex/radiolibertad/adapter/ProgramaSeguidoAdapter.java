/*
 * Lists the programs the user follows, each with a remove button. A click sends a removal request
 * through PreferenciasProxy. On success the hosting context is cast to
 * OnQuitarProgramaSeguidoListener and told to refresh; on failure a short toast is shown. The
 * constructor's context therefore has to implement that interface.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class ProgramaSeguidoAdapter extends BaseModelAdapter<Programa> {

    /**
     * Implemented by the hosting context, which reloads the followed programs after a removal
     * succeeds.
     */
    public interface OnQuitarProgramaSeguidoListener {

        public void onQuitarProgramaSeguido();
    }

    /**
     * A private field set from the constructor context. The listeners below read it only when a
     * response arrives, after construction.
     */
    private Context mContext;

    public ProgramaSeguidoAdapter(Context context, List<Programa> objects) {

        super(context, objects, R.layout.programas_seguidos_list_row);

        mContext = context;
    }

    @Override
    protected View buildView(View layout, final Programa programa) {

        TextView tvNombre = (TextView) layout.findViewById(R.id.programa_seguido_row_tv_nombre);
        tvNombre.setText(programa.getNombre());

        ImageView ivRemove = (ImageView) layout.findViewById(R.id.programa_seguido_row_bt_remove);
        // The listener captures this row's programa, so the request removes that program by its
        // id.
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenciasProxy proxy = new PreferenciasProxy(mContext);
                // Asynchronous. The list is left as it is here and only changes through the
                // success listener.
                proxy.quitarPrograma(programa.getId(), onQuitarProgramaSeguidoSuccess, onQuitarProgramaSeguidoError);
            }
        });

        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvNombre);

        return layout;
    }

    private Response.Listener<Void> onQuitarProgramaSeguidoSuccess = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {

            // Throws ClassCastException if the context does not implement the interface.
            OnQuitarProgramaSeguidoListener listener = (OnQuitarProgramaSeguidoListener) mContext;
            listener.onQuitarProgramaSeguido();
        }
    };

    private Response.ErrorListener onQuitarProgramaSeguidoError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // The toast tells the user the removal failed, and the list stays unchanged.
            Toast.makeText(mContext, R.string.error_quitar_columnista, Toast.LENGTH_SHORT).show();
        }
    };
}
