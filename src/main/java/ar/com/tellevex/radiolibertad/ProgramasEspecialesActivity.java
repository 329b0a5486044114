package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.adapter.ProgramaAdapter;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.proxy.ProgramasProxy;
import ar.com.tellevex.radiolibertad.ui.PanelSeguir;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Visualiza la lista de los programas especiales del servidor.
 *      1) Si se le pasa en los extras SOLO_DISPONIBLES en true entonces trae solamente los programas
 *          especiales que estén disponibles para follow. En caso contrario trae todos los
 *          programas especiales.
 *      2) Provoca a la Activity ProgramaEspecialDetalleActivity con la información del programa
 */
public class ProgramasEspecialesActivity extends BaseActivity {

    /**
     * Extra key. If it is absent it reads as false, and every special program is listed.
     */
    public static final String SOLO_DISPONIBLES = "SOLO_DISPONIBLES";

    // referencias a objetos de interfaz de usuario
    private ListView mLvProgramas;
    /**
     * Read once in onCreate; loadProgramas branches on it.
     */
    protected boolean mSoloDisponibles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programas_especiales);

        configureToolbar();

        // obtengo la información del Intent
        mSoloDisponibles = getIntent().getBooleanExtra(SOLO_DISPONIBLES, false);

        // inicializo la interfaz de usuario
        initializeUi();
    }


    // region métodos helper

    /**
     * Inicializa la interfaz de usuario
     */
    private void initializeUi() {
        // me guardo la referencia a la lista de programas especiales
        mLvProgramas = (ListView) findViewById(R.id.programas_especiales_lv_programas_especiales);
        mLvProgramas.setOnItemClickListener(onItemClickListener);

        // inicializamos el panel de seguir
        new PanelSeguir(this).initialize(true);
        
        // cargo los programas que corresponda
        showLoading();
        // loadProgramas calls showLoading itself, so it can also be called on its own.
        loadProgramas();
    }

    /**
     * Carga los programas especiales.
     * Si se establece la propiedad mSoloDisponibles en true entonces carga solamente programas
     * disponibles.
     */
    protected void loadProgramas() {
        // mostramos mensaje de loading
        showLoading();

        // Both sources report to the same handlers, so either way the list is bound and errors are
        // shown identically.
        if (mSoloDisponibles) {
            // nos creamos el objeto que nos sirve para comunicarnos con el servidor
            PreferenciasProxy proxy = new PreferenciasProxy(this);  // usamos PreferenciasProxy y no ProgramasProxy
            proxy.getProgramasDisponibles(onSuccessHandler, onErrorHandler);
        } else {
            ProgramasProxy proxy = new ProgramasProxy(this);
            proxy.getProgramasEspeciales(onSuccessHandler, onErrorHandler);
        }
    }

    /**
     * Realiza las operaciones necesarias para mostrar la lista de programas.
     * @param programas   la lista de programas a mostrar
     */
    protected void bindProgramas(List<Programa> programas) {
        // The loading message is hidden on success here, and in onErrorHandler on failure.
        hideLoading();     // ocultamos el mensaje de loading

        // dar la lista de programas al adaptador para que los transforme
        ProgramaAdapter adaptador = new ProgramaAdapter(this, programas);

        // cargamos el adaptador a la lista
        mLvProgramas.setAdapter(adaptador);
    }

    // endregion

    //region Handlers

    private Response.Listener<List<Programa>> onSuccessHandler = new Response.Listener<List<Programa>>() {
        // The response is copied into a new ArrayList before it reaches the adapter. A null list
        // would throw.
        @Override
        public void onResponse(List<Programa> programas) {
            // realiza las operaciones necesarias para mostrar los programas
            bindProgramas(new ArrayList<Programa>(programas));
        }
    };

    protected Response.ErrorListener onErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // como falló la comunicación ocultamos el loading
            hideLoading();
            // mostramos el error general predeterminado
            Toast.makeText(ProgramasEspecialesActivity.this, getString(R.string.error_conexion_general),
                    Toast.LENGTH_SHORT
            )
                    .show();
        }
    };

    /**
     * Cuando se hace click con un programa, se llama a esta implementación.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's items must be Programa instances, or this cast fails.
            Programa programa = (Programa) parent.getAdapter().getItem(position);
            // navegar al detalle de programa
            Intent intent = new Intent(ProgramasEspecialesActivity.this, ProgramaEspecialDetalleActivity.class);
            // ProgramaEspecialDetalleActivity reads the Programa under its PROGRAMA key in
            // onCreate.
            intent.putExtra(ProgramaEspecialDetalleActivity.PROGRAMA, programa);
            startActivity(intent);
        }
    };

    //endregion
}
