/*
 * Fills the inherited followed-columnists screen with the featured people loaded from
 * PreferenciasProxy. It also sets up the add button to open PersonasDestacadasActivity with the
 * SOLO_DISPONIBLES extra set to true.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ar.com.tellevex.radiolibertad.model.PersonaDestacada;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class PersonasDestacadasSeguidasActivity extends ColumnistasSeguidosBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupAddButton(Button bt) {
        bt.setOnClickListener(onAddClickHandler);
        bt.setText(getString(R.string.columnistas_seguidos_incorporar_nuevas_personas_destacadas));
    }

    @Override
    protected void loadFromProxy() {
        new PreferenciasProxy(this).getPersonasDestacadas(onSuccessHandler, onErrorHandler);
    }

    private Response.Listener<List<PersonaDestacada>> onSuccessHandler = new Response.Listener<List<PersonaDestacada>>() {

        @Override
        public void onResponse(List<PersonaDestacada> result) {
            // The result is copied into a new ArrayList before binding, so the bound list is a
            // separate object from the one the proxy delivered.
            bindColumnistas(new ArrayList<>(result));
        }
    };

    private View.OnClickListener onAddClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PersonasDestacadasSeguidasActivity.this, PersonasDestacadasActivity.class);
            // Sets SOLO_DISPONIBLES to true for the screen being opened.
            intent.putExtra(PersonasDestacadasActivity.SOLO_DISPONIBLES, true);
            startActivity(intent);
        }
    };
}
