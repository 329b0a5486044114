/*
 * Shows a menu screen with three destinations (columnists, featured people and special programs),
 * each with a main button and a secondary button. onCreate sets the layout, initializes the
 * drawer, and then calls initializeUi, which looks up the six buttons, attaches one shared
 * listener per pair, initializes the follow panel and applies typefaces. Each listener only starts
 * another activity.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.ui.PanelSeguir;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

/**
 * Presenta un menú de navegación para las opciones "quien lo dijo":
 *  - Columnistas
 *  - Personas destacadas
 *  - Programas especiales
 *
 */
public class QuienLoDijoActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeUi, because every findViewById there resolves
        // against it.
        setContentView(R.layout.activity_quien_lo_dijo);

        initializeDrawer(R.id.quien_lo_dijo_layout, R.id.quien_lo_dijo_drawer_layout, false);

        // Inicializar botones
        initializeUi();
    }

    /**
     * Inicializa la interfaz de usuario.
     */
    private void initializeUi() {
        // Me creo las variables para mejorar la legibilidad del llamado a `TypefaceManager.setTypeface`.
        Button btColumnistas, btColumnistasSub, btPersonasDestacadas, btPersonasDestacadasSub, btProgramasEspeciales, btProgramasEspecialesSub;
        TextView tvTitle;

        // Obtengo el TextView del título y los botones
        tvTitle = (TextView) findViewById(R.id.quien_lo_dijo_tv_title);     // tv de titulo

        btColumnistas = (Button) findViewById(R.id.quien_lo_dijo_bt_columnistas);
        btColumnistasSub = (Button) findViewById(R.id.quien_lo_dijo_bt_columnistas_sub);

        btPersonasDestacadas = (Button) findViewById(R.id.quien_lo_dijo_bt_personas_destacadas);
        btPersonasDestacadasSub = (Button) findViewById(R.id.quien_lo_dijo_bt_personas_destacadas_sub);

        btProgramasEspeciales = (Button) findViewById(R.id.quien_lo_dijo_bt_programas_especiales);
        btProgramasEspecialesSub = (Button) findViewById(R.id.quien_lo_dijo_bt_programas_especiales_sub);

        // Asignar listeners
        btColumnistas.setOnClickListener(columnistasClickListener);
        // The main and secondary button of each pair share one listener, so tapping either one
        // opens the same screen.
        btColumnistasSub.setOnClickListener(columnistasClickListener);
        btPersonasDestacadas.setOnClickListener(personasDestacadasClickListener);
        btPersonasDestacadasSub.setOnClickListener(personasDestacadasClickListener);
        btProgramasEspeciales.setOnClickListener(programasEspecialesClickListener);
        btProgramasEspecialesSub.setOnClickListener(programasEspecialesClickListener);

        // inicializamos el panel de seguir
        PanelSeguir panel = new PanelSeguir(this);
        // Passes false here, while the special-programs list screen passes true to the same panel.
        panel.initialize(false);

        // hacer uso de la técnica de "fuerza bruta" para aplicar tipografías
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN,
                tvTitle);
        // Main buttons get NEWS_CYCLE_REGULAR and secondary buttons get CARROIS_GOTHIC_REGULAR, so
        // each pair has two different typefaces.
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR,
                btColumnistas, btPersonasDestacadas, btProgramasEspeciales);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.CARROIS_GOTHIC_REGULAR,
                btColumnistasSub, btPersonasDestacadasSub, btProgramasEspecialesSub);
    }


    //region Listeners


    private View.OnClickListener columnistasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No extras are added, so the columnists screen opens with whatever it loads by
            // default.
            Intent intent = new Intent(QuienLoDijoActivity.this, ColumnistasActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener personasDestacadasClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(QuienLoDijoActivity.this, PersonasDestacadasActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener programasEspecialesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // SOLO_DISPONIBLES is not set, so getBooleanExtra falls back to false and the list
            // loads every special program through ProgramasProxy. The followed-programs screen
            // passes true instead, which limits the list to programs available to follow.
            Intent intent = new Intent(QuienLoDijoActivity.this, ProgramasEspecialesActivity.class);
            startActivity(intent);
        }
    };

    //endregion
}
