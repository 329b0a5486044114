package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.ui.PanelSeguir;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Muestra el detalle de un programa especial.
 */
public class ProgramaEspecialDetalleActivity extends BaseActivity {

    /**
     * Extra key for the Programa this screen shows. The same key is used when passing it on to
     * NotasProgramaActivity, so senders and this screen must both use this constant.
     */
    public static final String PROGRAMA = "Programa";

    private ImageButton mBtFollow;
    private Button mBtFollowOther;
    private Programa mPrograma;
    /**
     * Starts false and changes only on a server reply. Until siguePrograma answers, or if it
     * fails, a tap on follow sends agregarPrograma.
     */
    private boolean mSiguiendo;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching Intent must carry extras with a Programa under PROGRAMA. Without them the
        // code throws: getExtras() would be null, or mPrograma would be null in initializeUi.
        super.onCreate(savedInstanceState);

        // Obtenemos los datos del programa
        mPrograma = getIntent().getExtras().getParcelable(PROGRAMA);

        setTitle(R.string.title_activity_programa_detalle);
        // The layout must be set before initializeUi, because initializeUi looks up every view
        // with findViewById.
        setContentView(R.layout.activity_programa_detalle);

        configureToolbar();

        initializeUi();

        // This must run after initializeUi, which is where mAdView is assigned.
        loadBanners();
    }

    /**
     * Inicializa la interfaz de usuario
     */
    private void initializeUi() {
        TextView tvNombre = (TextView) findViewById(R.id.programa_detalle_tv_nombre);     // tv nombre
        TextView tvBajada = (TextView) findViewById(R.id.programa_detalle_tv_bajada);     // tv bajada

        tvNombre.setText(mPrograma.getNombre());    // Mostramos el nombre
        tvBajada.setText(mPrograma.getBajada());    // del programa

        // Obtener referencia del banner adView
        mAdView = (AdView) findViewById(R.id.adView);

        // configuramos el botón de "Escuchar Audios"
        Button btAudios = (Button) findViewById(R.id.programa_detalle_bt_audios);
        btAudios.setText(R.string.programas_detalle_escuchar_audios);
        btAudios.setOnClickListener(onAudiosClickHandler);

        // Obtenemos la referencia al ImageView para luego aplicar el thumbnail
        ImageView ivThumbnail = (ImageView) findViewById(R.id.programa_detalle_iv_thumbnail);

        // Cargar imagen pequeña para el thumbnail
        if ( mPrograma.hasImagen() ) {
            // The thumbnail is downloaded only when the program has an image. Otherwise the
            // ImageView keeps whatever the layout gives it.
            String url = mPrograma.getImagenThumbnailUri();
            DownloadImageViewTask task = new DownloadImageViewTask(this, ivThumbnail);
            task.execute(url); // ejecuto task
        }

        mBtFollow = (ImageButton) findViewById(R.id.programa_detalle_bt_follow);
        mBtFollowOther = (Button) findViewById(R.id.programa_detalle_bt_follow_other);

        // Inicializamos ambos botones follow y unfollow
        mBtFollow.setOnClickListener(onFollowUnfollowHandler);
        // Both buttons share one handler, which reads mSiguiendo to decide between follow and
        // unfollow.
        mBtFollowOther.setOnClickListener(onFollowUnfollowHandler);

        // For a logged-in user the button text is set only once the server answers. On error it
        // keeps the layout text and mSiguiendo stays false.
        if ( AuthManager.isUserLogged(this)) {
            // 1) si el usuario está logueado determinar si este sigue o no al programa
            PreferenciasProxy proxy = new PreferenciasProxy(this);
            proxy.siguePrograma(mPrograma.getId(), onSigueSuccessHandler, onSigueErrorHandler);
        } else {
            // 2) como no está logueado configuramos desde el principio como follow
            mBtFollowOther.setText(R.string.programas_detalle_follow);
        }

        // inicializamos el share
        ImageButton btShare = (ImageButton) findViewById(R.id.programa_detalle_bt_share);
        Button btShareOther = (Button) findViewById(R.id.programa_detalle_bt_share_other);
        btShare.setOnClickListener(onShareHandler);
        btShareOther.setOnClickListener(onShareHandler);

        // técnica de fuerza bruta para configurar los Typefaces
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT,
                mBtFollowOther, btShareOther);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR,
                btAudios);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD,
                tvNombre);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.CARROIS_GOTHIC_REGULAR,
                tvBajada);
    }

    /**
     * Carga el banner de AdMob
     */
    private void loadBanners() {

        //Inicialización de AdMob SDK
        MobileAds.initialize(this);

        //Simplemente hay que indicarle al adView que cargue un nuevo anuncio mediante el método loadAd
        AdRequest adRequest = new AdRequest.Builder().build();
        // The SDK is initialized before the first ad request.
        mAdView.loadAd(adRequest);
    }

    //region follow and share Handlers


    private Response.Listener<Boolean> onSigueSuccessHandler = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean siguiendo) {
            // como resultado de pedir si estoy siguiendo o no:

            // 1) hacemos visibles ambos botones
            mBtFollow.setVisibility(View.VISIBLE);
            // This is the only place the follow buttons are made visible. If the request fails
            // they keep the visibility from the layout.
            mBtFollowOther.setVisibility(View.VISIBLE);

            // 2) asignamos la variable para indicar si estoy o no siguiendo
            mSiguiendo = siguiendo;

            // 3) aplicamos los textos correspondientes
            if ( siguiendo ) {
                // The Boolean is unboxed here, so a null response would throw.
                mBtFollowOther.setText(R.string.programas_detalle_unfollow);
            } else {
                mBtFollowOther.setText(R.string.programas_detalle_follow);
            }

        }
    };

    private Response.ErrorListener onSigueErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ProgramaEspecialDetalleActivity.this, R.string.error_conexion_general,
                    Toast.LENGTH_SHORT
            )
                    .show();
        }
    };

    /**
     * Sigue o deja de seguir al programa mPrograma según el estado actual
     */
    private View.OnClickListener onFollowUnfollowHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Login is checked on every tap, not only in onCreate, because the user may log in or
            // out while the screen is open.
            if ( !AuthManager.isUserLogged(ProgramaEspecialDetalleActivity.this)) {
                // si el usuario no está logueado pedir el alert correspondiente y retornar
                PanelSeguir.showRegistrarseAlertDialog(ProgramaEspecialDetalleActivity.this);
                return;
            }

            // Me creo el objeto para comunicarme con el servidor
            PreferenciasProxy proxy = new PreferenciasProxy(ProgramaEspecialDetalleActivity.this);

            // hago las peticiones al servidor

            if (mSiguiendo) {
                // si estaba siguiendo el programa entonces darlo de baja
                proxy.quitarPrograma(mPrograma.getId(), onQuitarSuccessHandler, onQuitarErrorHandler);
            } else {
                // si no estaba siguiendo el programa entonces agregarlo
                proxy.agregarPrograma(mPrograma.getId(), onAgregarSuccessHandler, onAgregarErrorHandler);
            }

        }
    };

    private Response.Listener<Void> onAgregarSuccessHandler = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            // si la operación fue exitosa
            mBtFollowOther.setText(R.string.programas_detalle_unfollow);
            // The flag flips only after the server confirms. On error the text and mSiguiendo stay
            // unchanged. A second tap before the reply sends the same request again.
            mSiguiendo = true;
        }
    };

    private Response.ErrorListener onAgregarErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ProgramaEspecialDetalleActivity.this, "Ocurrio un error al intentar " +
                            "seguir al programa", Toast.LENGTH_SHORT).show();
        }
    };

    private Response.Listener<Void> onQuitarSuccessHandler = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            // si la operación fue exitosa
            mBtFollowOther.setText(R.string.programas_detalle_follow);
            // This mirrors the add case: state changes only on success.
            mSiguiendo = false;
        }
    };

    private Response.ErrorListener onQuitarErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ProgramaEspecialDetalleActivity.this, "Ocurrio un error al " +
                                             "intentar dejar de seguir al programa",
                    Toast.LENGTH_SHORT)
                  .show();
        }
    };

    //endregion

    /**
     * Cuando se presiona el botón "Escuchar Audios" se muestran todos los audios del programa,
     * el programa ya se encuentra seleccionado en la variable mPrograma.
     */
    private View.OnClickListener onAudiosClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProgramaEspecialDetalleActivity.this, NotasProgramaActivity.class);
            // The Programa is passed under this screen's own PROGRAMA key.
            intent.putExtra(PROGRAMA, mPrograma);
            startActivity(intent);
        }
    };

    private View.OnClickListener onShareHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProgramaEspecialDetalleActivity.this, ShareActivity.class);
            // The share screen reads it under its own COMPARTIBLE key, not PROGRAMA.
            intent.putExtra(ShareActivity.COMPARTIBLE, mPrograma);
            startActivity(intent);
        }
    };


}
