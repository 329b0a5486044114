/*
 * Fills the inherited columnist list screen with featured people, choosing between two proxy
 * queries.
 */
package ar.com.tellevex.radiolibertad;

import ar.com.tellevex.radiolibertad.model.PersonaDestacada;
import ar.com.tellevex.radiolibertad.proxy.ColumnistasBaseProxy;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class PersonasDestacadasActivity extends ColumnistasBaseActivity {

    @Override
    protected void loadColumnistas() {
        showLoading();

        // mSoloDisponibles, inherited from ColumnistasBaseActivity, selects the PreferenciasProxy
        // query for available people instead of the full ColumnistasBaseProxy list. Both share the
        // success and error handlers.
        if (mSoloDisponibles) {
            new PreferenciasProxy(this).getPersonasDestacadasDisponibles(onSuccessHandler, onErrorHandler);
        } else {
            new ColumnistasBaseProxy(this).getPersonasDestacadas(onSuccessHandler, onErrorHandler);
        }
    }

    private Response.Listener<List<PersonaDestacada>> onSuccessHandler = new Response.Listener<List<PersonaDestacada>>() {

        @Override
        public void onResponse(List<PersonaDestacada> result) {
            // Makes two separate copies: mColumnistas and the list given to bindColumnistas are
            // distinct ArrayList objects holding the same elements.
            mColumnistas = new ArrayList<>(result);
            bindColumnistas(new ArrayList<>(result));
        }
    };
}
