/*
 * Welcome screen that shows the signed-in listener's full name and, when the listener has one, a
 * thumbnail downloaded in the background. Its "empezar" button opens AgregarPreferenciasActivity
 * with the new-user flag set and finishes this screen.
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

public class BienvenidoActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bienvenido);
        initializeDrawer(R.id.bienvenido_layout, R.id.bienvenido_drawer_layout, false);
        initializeUi();
    }
        
    private void initializeUi() {
        // The user is read from what AuthManager has stored for this context; no server call is
        // made here.
        UsuarioOyente usuario = AuthManager.retrieveUsuario(this);

        // Without an image, the ImageView keeps whatever the layout gives it; otherwise
        // DownloadImageViewTask fills it in asynchronously.
        if (usuario.hasImagen()) {
            ImageView ivImagen = (ImageView) findViewById(R.id.bienvenido_iv_imagen);
            new DownloadImageViewTask(this, ivImagen).execute(usuario.getImagenThumbnailUri());
        }

        TextView tvUsuario = (TextView) findViewById(R.id.bienvenido_tv_usuario);
        tvUsuario.setText(usuario.getNombreCompleto());

        Button btEmpezar = (Button) findViewById(R.id.bienvenido_bt_empezar);
        btEmpezar.setOnClickListener(onEmpezarClickHandler);

        TextView tvTitle = (TextView) findViewById(R.id.bienvenido_tv_title);
        TextView tvTexto = (TextView) findViewById(R.id.bienvenido_tv_texto);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN, tvTitle);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvUsuario, tvTexto, btEmpezar);
    }

    private View.OnClickListener onEmpezarClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BienvenidoActivity.this, AgregarPreferenciasActivity.class);
            // A true flag keeps that screen's "ver" button hidden until the user adds a first
            // topic.
            intent.putExtra(AgregarPreferenciasActivity.IS_NEW_USER, true);
            startActivity(intent);
            // Finishing means pressing Back from the preferences screen does not return to the
            // welcome screen.
            BienvenidoActivity.this.finish();
        }
    };
}
