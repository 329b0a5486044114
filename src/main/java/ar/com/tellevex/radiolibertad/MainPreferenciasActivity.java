/*
 * Serves as the signed-in user's preferences hub. It shows the stored user's picture, full name
 * and email. Five buttons lead to the screens for topics, columnists, featured people, special
 * programs and the account profile. The user is read from AuthManager and the views are filled in
 * onResume rather than onCreate, so the data is read again each time the screen returns to the
 * front. The drawer is set up only once, in onCreate.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

public class MainPreferenciasActivity extends DrawerActivity {

    /**
     * Each listener starts its screen without finishing this one, so back returns here and
     * onResume refreshes the user data.
     */
    private View.OnClickListener temasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainPreferenciasActivity.this, EditarPreferenciasActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener personasDestacadasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainPreferenciasActivity.this, PersonasDestacadasSeguidasActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener columnistasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainPreferenciasActivity.this, ColumnistasSeguidosActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener programasEspecialesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainPreferenciasActivity.this, ProgramasEspecialesSeguidosActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener cuentaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainPreferenciasActivity.this, EditarPerfilActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_preferencias);
        // The last argument is false here, while the home screen passes true for the same call.
        initializeDrawer(R.id.main_preferencias_layout, R.id.main_preferencias_drawer_layout, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.initializeUi();
    }

    private void initializeUi() {
        // retrieveUsuario must return a user on this screen, because the calls below dereference
        // it with no null check.
        UsuarioOyente usuario = AuthManager.retrieveUsuario(this);

        ImageView ivThumbnail = (ImageView)findViewById(R.id.main_preferencia_user_thumbnail);
        // Without an image the thumbnail keeps its layout default. With one, an asynchronous task
        // downloads the thumbnail URI into the view, and each resume starts a new download.
        if(usuario.hasImagen()){
            DownloadImageViewTask task = new DownloadImageViewTask(this, ivThumbnail);
            task.execute(usuario.getImagenThumbnailUri());
        }

        TextView tvNombre = (TextView)findViewById(R.id.main_preferencias_user_tv_nombre);
        // Name and email are written again on every resume, so they follow whatever AuthManager
        // holds at that moment.
        tvNombre.setText(usuario.getNombreCompleto());

        TextView tvEMail = (TextView)findViewById(R.id.main_preferencias_user_tv_email);
        tvEMail.setText(usuario.getEMail());

        final Button btTemas = (Button)findViewById(R.id.main_preferencias_bt_temas);
        // The listeners are attached again on each resume; setting one on a button replaces the
        // previous one, so taps are not doubled.
        btTemas.setOnClickListener(temasClickListener);

        final Button btColumnistas = (Button)findViewById(R.id.main_preferencias_bt_columnistas);
        btColumnistas.setOnClickListener(columnistasClickListener);

        final Button btPersonasDestacadas = (Button)findViewById(R.id.main_preferencias_bt_personas_destacadas);
        btPersonasDestacadas.setOnClickListener(personasDestacadasClickListener);

        final Button btProgramasEspeciales = (Button)findViewById(R.id.main_preferencias_bt_programas_especiales);
        btProgramasEspeciales.setOnClickListener(programasEspecialesClickListener);

        final Button btCuenta = (Button)findViewById(R.id.main_preferencias_bt_cuenta);
        btCuenta.setOnClickListener(cuentaClickListener);

        // Three typefaces split the header: bold for the name, regular for all five buttons, and a
        // different family for the email.
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, tvNombre);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR,btCuenta, btColumnistas, btTemas, btPersonasDestacadas, btProgramasEspeciales);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.CARROIS_GOTHIC_REGULAR, tvEMail);
    }
}
