package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.adapter.ProgramaSeguidoAdapter;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Visualiza programas especiales seguidos.
 *      1) Provoca a la Activity ProgramasEspecialesActivity para incorporar nuevos programas
 */
public class ProgramasEspecialesSeguidosActivity extends BaseActivity implements ProgramaSeguidoAdapter.OnQuitarProgramaSeguidoListener {

    // referencias a objetos de interfaz de usuario
    private ListView mLvProgramas;

    /**
     * The list is not loaded here; onResume loads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programas_seguidos);

        configureToolbar();

        // inicializo la interfaz de usuario
        initializeUi();
    }

    /**
     * Cargar los programas seguidos
     */
    @Override
    protected void onResume() {
        // Reloading on every resume means that programs followed in ProgramasEspecialesActivity
        // show up on return.
        super.onResume();
        loadProgramasSeguidos();
    }


    // region métodos helper

    /**
     * Configura el botón de Add
     * @param btPlus - referencia al botón
     */
    protected void setupAddButton(Button btPlus) {
        // This is protected, so a subclass can give the button a different action or text.
        btPlus.setOnClickListener(onAddClickHandler);
        btPlus.setText(getString(R.string.programas_seguidos_incorporar_nuevos_programas));
    }

    /**
     * Inicializa la interfaz de usuario
     */
    private void initializeUi() {
        // me guardo la referencia a la lista de programas seguidos
        mLvProgramas = (ListView) findViewById(R.id.programas_seguidos_lv_programas);
        Button btPlus = (Button) findViewById(R.id.programas_seguidos_bt_add);
        // The add button is set up before the typeface is applied to it.
        setupAddButton(btPlus);
        
        // me guardo la referencia al TextView de la leyenda
        TextView tvLeyenda = (TextView) findViewById(R.id.programas_seguidos_tv_leyenda);
        
        // aplicar tipografía
        TypefaceManager.setTypeface(ProgramasEspecialesSeguidosActivity.this, 
                TypefaceManager.Typefaces.ROBOTO_LIGHT,
                btPlus);

        TypefaceManager.setTypeface(ProgramasEspecialesSeguidosActivity.this, 
                TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, 
                tvLeyenda);

    }

    /**
     * Carga los programas seguidos mostrando el mensaje de loading.
     */
    private void loadProgramasSeguidos() {
        // mostramos mensaje de loading
        showLoading();
        // Loading is shown before the request. hideLoading runs in bindProgramas or in
        // onErrorHandler.
        loadFromProxy();
    }

    /**
     * Llama al Proxy para obtener los programas seguidos por el Usuario actual.
     */
    protected void loadFromProxy() {
        // nos creamos el objeto que nos sirve para comunicarnos con el servidor
        PreferenciasProxy proxy = new PreferenciasProxy(this);
        // Both outcomes reach hideLoading, so the loading message never stays on.
        proxy.getProgramas(onSuccessHandler, onErrorHandler);
    }

    /**
     * Realiza las operaciones necesarias para mostrar la lista de programas.
     * @param programas   la lista de programas a mostrar
     */
    protected void bindProgramas(List<Programa> programas) {
        hideLoading();     // ocultamos el mensaje de loading
        // dar la lista de programas al adaptador para que los transforme
        ProgramaSeguidoAdapter adaptador = new ProgramaSeguidoAdapter(this, programas);
        // cargamos el adaptador a la lista
        mLvProgramas.setAdapter(adaptador);
    }

    // endregion

    //region Handlers

    private Response.Listener<List<Programa>> onSuccessHandler = new Response.Listener<List<Programa>>() {
        // The response is copied into a new ArrayList for the adapter. A null list would throw.
        @Override
        public void onResponse(List<Programa> programas) {
            // realiza las operaciones necesarias para mostrar los programas
            bindProgramas(new ArrayList<Programa>(programas));
        }
    };

    /**
     * Boton Add Handler
     */
    private View.OnClickListener onAddClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProgramasEspecialesSeguidosActivity.this, ProgramasEspecialesActivity.class);
            // true limits the next screen to programs that can still be followed.
            intent.putExtra(ProgramasEspecialesActivity.SOLO_DISPONIBLES, true);
            startActivity(intent);
        }
    };

    /**
     * The loading message is hidden before the error is shown, so the screen is not left waiting.
     */
    protected Response.ErrorListener onErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // como falló la comunicación ocultamos el loading
            hideLoading();
            // mostramos el error general predeterminado
            Toast.makeText(ProgramasEspecialesSeguidosActivity.this,
                    getString(R.string.error_conexion_general),
                    Toast.LENGTH_SHORT
            ).show();
        }
    };

    // endregion

    @Override
    public void onQuitarProgramaSeguido() {
        // After a removal, the whole list is fetched again from the server instead of being edited
        // locally.
        loadProgramasSeguidos();
    }
}
