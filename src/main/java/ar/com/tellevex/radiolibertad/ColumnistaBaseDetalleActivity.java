/*
 * Shows one columnist or featured person passed in the launching intent: name, biography,
 * thumbnail, a button to their audio notes, follow and share buttons, and a banner ad. onCreate
 * reads the object, picks its texts by whether it is a Columnista, then builds the views and loads
 * the ad. Follow state lives in mSiguiendo. When the user is logged in, the sigue check sets the
 * flag and the label. The shared follow handler then calls quitar or agregar based on that flag,
 * and their success handlers flip the flag and the label. The share and audio buttons forward the
 * same object to other screens.
 */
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
import ar.com.tellevex.radiolibertad.model.Columnista;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.ui.PanelSeguir;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ColumnistaBaseDetalleActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the Parcelable ColumnistaBase; it is reused when
     * forwarding the object to the notes screen.
     */
    public static final String COLUMNISTA = "Columnista";

    private ColumnistaBase mColumnista;
    private AdView mAdView;
    private ImageButton mBtFollow;
    private Button mBtFollowOther;
    /**
     * True when the user follows this columnist. It starts false and is set only by the sigue,
     * agregar and quitar success handlers, so until the check answers, a click is sent as a follow
     * request.
     */
    private boolean mSiguiendo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Callers must supply this extra; with no extras, getExtras returns null and this line
        // throws. The object may be a Columnista or another ColumnistaBase subtype, which the
        // instanceof checks below tell apart.
        mColumnista = extras.getParcelable(COLUMNISTA);

        int titleResId;
        if (mColumnista instanceof Columnista) {
            titleResId = R.string.title_activity_columnista_detalle;
        } else {
            titleResId = R.string.title_activity_personaDestacada_detalle;
        }

        setTitle(getString(titleResId));

        // The layout must be set before configureToolbar and initializeUi, since both look up
        // views in it.
        setContentView(R.layout.activity_columnista_base_detalle);

        configureToolbar();

        initializeUi();

        // Must run after initializeUi, because it uses mAdView, which is assigned there.
        loadBanners();
    }

    private void initializeUi() {
        TextView nombre = (TextView) findViewById(R.id.columnista_detalle_tv_apellidonombre);
        TextView biografia = (TextView) findViewById(R.id.columnista_detalle_tv_biografia);

        nombre.setText(mColumnista.getNombreCompleto());
        biografia.setText(mColumnista.getBiografia());

        mAdView = (AdView) findViewById(R.id.adView);

        Button bt_audios = (Button) findViewById(R.id.columnista_detalle_bt_audios);

        int escucharResId;
        if (mColumnista instanceof Columnista) {
            escucharResId = R.string.columnistas_detalle_escuchar_audios;
        } else {
            escucharResId = R.string.columnistas_detalle_que_dijo;
        }

        bt_audios.setText(getString(escucharResId));
        bt_audios.setOnClickListener(onAudiosClickHandler);

        ImageView imagen = (ImageView) findViewById(R.id.columnista_detalle_iv_thumbnail);

        // The thumbnail is fetched asynchronously only when the object reports an image; otherwise
        // the view is left as inflated.
        if (mColumnista.hasImagen()) {
            new DownloadImageViewTask(this, imagen).execute(mColumnista.getImagenThumbnailUri());
        }

        mBtFollow = (ImageButton) findViewById(R.id.columnista_detalle_bt_follow);
        mBtFollowOther = (Button) findViewById(R.id.columnista_detalle_bt_follow_other);

        // Both follow controls share one handler, so either of them toggles the same state.
        mBtFollow.setOnClickListener(onFollowUnfollowHandler);
        mBtFollowOther.setOnClickListener(onFollowUnfollowHandler);

        // Logged-in users get the current follow state from the server, and the answer arrives in
        // onSigueSuccessHandler. Guests just see the follow label, and tapping it shows the
        // sign-up dialog.
        if (AuthManager.isUserLogged(this)) {
            PreferenciasProxy proxy = new PreferenciasProxy(this);

            proxy.sigueColumnistaBase(mColumnista.getId(), onSigueSuccessHandler, onSigueErrorHandler);
        } else {
            mBtFollowOther.setText(R.string.columnistas_detalle_follow);
        }

        ImageButton btShare = (ImageButton) findViewById(R.id.columnista_detalle_bt_share);
        Button btShareOther = (Button) findViewById(R.id.columnista_detalle_bt_share_other);

        btShare.setOnClickListener(onShareHandler);
        btShareOther.setOnClickListener(onShareHandler);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, mBtFollowOther, btShareOther);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, bt_audios);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, nombre);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.CARROIS_GOTHIC_REGULAR, biografia);
    }

    private void loadBanners() {
        MobileAds.initialize(this);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Opens the notes screen with the same object under the same COLUMNISTA key.
     */
    private View.OnClickListener onAudiosClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent notasColumnista = new Intent(ColumnistaBaseDetalleActivity.this, NotasColumnistaActivity.class);

            notasColumnista.putExtra(COLUMNISTA, mColumnista);

            startActivity(notasColumnista);
        }
    };

    private Response.Listener<Boolean> onSigueSuccessHandler = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            //Modifico la visibilidad y el texto del botón en función de la respuesta recibida.
            mBtFollow.setVisibility(View.VISIBLE);
            mBtFollowOther.setVisibility(View.VISIBLE);

            // Stored so that the next click in onFollowUnfollowHandler knows whether to call
            // quitar or agregar. Only mBtFollowOther carries a text label.
            mSiguiendo = response;

            if (mSiguiendo) {
                mBtFollowOther.setText(R.string.columnistas_detalle_unfollow);
            } else {
                mBtFollowOther.setText(R.string.columnistas_detalle_follow);
            }
        }
    };

    /**
     * On failure, mSiguiendo keeps its false default and the follow controls keep whatever
     * visibility they had; only a toast is shown.
     */
    private Response.ErrorListener onSigueErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ColumnistaBaseDetalleActivity.this, R.string.error_conexion_general, Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener onFollowUnfollowHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guests are stopped here with the sign-up dialog, and no request is sent.
            if (!AuthManager.isUserLogged(ColumnistaBaseDetalleActivity.this)) {
                PanelSeguir.showRegistrarseAlertDialog(ColumnistaBaseDetalleActivity.this);

                return;
            }

            PreferenciasProxy proxy = new PreferenciasProxy(ColumnistaBaseDetalleActivity.this);

            // The request is chosen from the cached flag, not the label. For example, when false,
            // agregar is sent, and its success sets the flag to true so the next click sends
            // quitar.
            if (mSiguiendo) {
                proxy.quitarColumnistaBase(mColumnista.getId(), onQuitarSuccessHandler, onQuitarErrorHandler);
            } else {
                proxy.agregarColumnistaBase(mColumnista.getId(), onAgregarSuccessHandler, onAgregarErrorHandler);
            }
        }
    };

    private Response.Listener<Void> onAgregarSuccessHandler = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            mBtFollowOther.setText(R.string.columnistas_detalle_unfollow);

            mSiguiendo = true;
        }
    };

    /**
     * Errors leave mSiguiendo and the label unchanged, so the next click retries the same action.
     */
    private Response.ErrorListener onAgregarErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ColumnistaBaseDetalleActivity.this, "Ocurrio un error al intentar seguir al columnista", Toast.LENGTH_SHORT).show();
        }
    };

    private Response.Listener<Void> onQuitarSuccessHandler = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            mBtFollowOther.setText(R.string.columnistas_detalle_follow);

            mSiguiendo = false;
        }
    };

    /**
     * As with agregar, a failed unfollow leaves the flag true and the label unchanged.
     */
    private Response.ErrorListener onQuitarErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ColumnistaBaseDetalleActivity.this, "Ocurrio un error al intentar dejar de seguir al columnista", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The share screen reads the object under its own COMPARTIBLE key, not under COLUMNISTA.
     */
    private View.OnClickListener onShareHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ColumnistaBaseDetalleActivity.this, ShareActivity.class);

            intent.putExtra(ShareActivity.COMPARTIBLE, mColumnista);

            startActivity(intent);
        }
    };
}
