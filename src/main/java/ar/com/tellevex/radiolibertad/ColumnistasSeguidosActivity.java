/*
 * Followed-columnists screen. It loads the user's list from PreferenciasProxy, and its add button
 * opens ColumnistasActivity restricted to columnists still available to follow.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ar.com.tellevex.radiolibertad.model.Columnista;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class ColumnistasSeguidosActivity extends ColumnistasSeguidosBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupAddButton(Button button) {
        button.setOnClickListener(onAddClickHandler);
        button.setText(getString(R.string.columnistas_seguidos_incorporar_nuevos_columnistas));
    }

    @Override
    protected void loadFromProxy() {
        PreferenciasProxy proxy = new PreferenciasProxy(this);

        proxy.getColumnistas(onSuccessHandler, onErrorHandler);
    }

    private Response.Listener<List<Columnista>> onSuccessHandler = new Response.Listener<List<Columnista>>() {
        @Override
        public void onResponse(List<Columnista> columnistas) {
            // The copy widens List<Columnista> to List<ColumnistaBase>; the base bindColumnistas
            // then hides the loader.
            bindColumnistas(new ArrayList<ColumnistaBase>(columnistas));
        }
    };

    private View.OnClickListener onAddClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent columnistas = new Intent(ColumnistasSeguidosActivity.this, ColumnistasActivity.class);

            // SOLO_DISPONIBLES is the base class constant; true makes the list screen fetch only
            // available columnists. On returning here, the base onResume reloads the followed
            // list.
            columnistas.putExtra(ColumnistasActivity.SOLO_DISPONIBLES, true);

            startActivity(columnistas);
        }
    };
}
