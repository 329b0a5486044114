/*
 * Concrete list screen that fills ColumnistasBaseActivity from one of two sources. When
 * mSoloDisponibles is set, it loads the followable-only list from PreferenciasProxy; otherwise it
 * loads the full list from ColumnistasBaseProxy. Both deliver to the same success handler.
 */
package ar.com.tellevex.radiolibertad;

import ar.com.tellevex.radiolibertad.model.Columnista;
import ar.com.tellevex.radiolibertad.proxy.ColumnistasBaseProxy;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class ColumnistasActivity extends ColumnistasBaseActivity {

    @Override
    protected void loadColumnistas() {
        showLoading();

        // The flag comes from the SOLO_DISPONIBLES extra, which the base onCreate reads before
        // this runs.
        if (mSoloDisponibles) {
            PreferenciasProxy columnistasProxy = new PreferenciasProxy(this);

            columnistasProxy.getColumnistasDisponibles(onSuccessHandler, onErrorHandler);
        } else {
            ColumnistasBaseProxy columnistasProxy = new ColumnistasBaseProxy(this);

            columnistasProxy.getColumnistas(onSuccessHandler, onErrorHandler);
        }
    }

    private Response.Listener<List<Columnista>> onSuccessHandler = new Response.Listener<List<Columnista>>() {
        @Override
        public void onResponse(List<Columnista> response) {
            // mColumnistas keeps the unfiltered list for search and reset. The adapter gets a
            // separate copy.
            mColumnistas = new ArrayList<>(response);

            // Copying also widens List<Columnista> to the List<ColumnistaBase> that the base class
            // expects.
            bindColumnistas(new ArrayList<>(response));
        }
    };
}
