/*
 * Shows the user's topics of interest in a list and reloads them from the server each time the
 * screen comes to the front. It also reloads whenever the list adapter reports that a topic was
 * removed. A loading indicator is shown before each request, and both the success and the error
 * handler hide it, so each load ends with it dismissed. The add button opens the screen for adding
 * topics and closes this one, so coming back builds a fresh instance that loads again.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.adapter.PreferenciaAdapter;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.TemaInteres;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class EditarPreferenciasActivity extends BaseActivity
        implements PreferenciaAdapter.OnQuitarTemaInteresListener {

    private ListView mLvPreferencias;

    /**
     * Builds a new adapter from each response instead of updating the old one, so a reload after a
     * removal replaces the whole list. The activity passed in also implements the adapter's
     * removal callback.
     */
    private Response.Listener<List<TemaInteres>> onSuccessHandler = new Response.Listener<List<TemaInteres>>() {
        @Override
        public void onResponse(List<TemaInteres> response) {
            hideLoading();
            PreferenciaAdapter adapter = new PreferenciaAdapter(EditarPreferenciasActivity.this, response);
            mLvPreferencias.setAdapter(adapter);
        }
    };

    /**
     * On failure the list keeps whatever adapter it already had, and only a short generic
     * connection-error toast is shown.
     */
    private Response.ErrorListener onErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();
            Toast.makeText(EditarPreferenciasActivity.this, getString(R.string.error_conexion_general), Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener onAddClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditarPreferenciasActivity.this, AgregarPreferenciasActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so leaving the add screen does
            // not come back to a list that was never reloaded.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_preferencias);
        configureToolbar();
        initializeUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list after returning from any other
        // screen.
        loadTemasInteres();
    }

    private void initializeUi(){
        mLvPreferencias = (ListView) findViewById(R.id.editar_preferencias_lv_preferencias);
        Button btAdd = (Button)findViewById(R.id.editar_preferencias_bt_add);
        btAdd.setOnClickListener(onAddClickHandler);

        TextView tvLeyenda = (TextView)findViewById(R.id.editar_preferencias_tv_leyenda);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, btAdd);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvLeyenda);
    }

    private void loadTemasInteres(){
        showLoading();
        // A new proxy is made per load, but both handlers are shared fields, so if two loads
        // overlap, whichever response arrives last sets the adapter.
        PreferenciasProxy proxy = new PreferenciasProxy(this);
        proxy.getTemasInteres(onSuccessHandler, onErrorHandler);
    }

    @Override
    public void onQuitarTemaInteres() {
        loadTemasInteres();
    }
}
