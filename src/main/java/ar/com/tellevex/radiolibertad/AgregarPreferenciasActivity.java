/*
 * Shows the topics of interest fetched from the server as tappable bubbles and lets the user add
 * each one as a preference. initializeUi starts the fetch, and the success listener builds one
 * ToggleButton per topic into mDisplayBubbles, which arrangeBubbles then lays out. Tapping a
 * bubble plays a fade-out animation and sends an add request. When the animation ends, the bubble
 * leaves the list, and once the list is empty the activity moves on to EditarPreferenciasActivity.
 * The "ver" button makes the same move directly; for new users it stays hidden until the first
 * topic is added.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.model.TemaInteres;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class AgregarPreferenciasActivity extends DrawerActivity {
    /**
     * Intent extra read in initializeUi; when true, the "ver" button stays hidden until
     * agregarTemaInteresSuccess shows it.
     */
    public static final String IS_NEW_USER = "IsNewUser";
    /**
     * Converted to pixels once in initializeUi and used as both the width and the height of every
     * bubble.
     */
    public static final int BUBBLE_SIZE_DP = 96;

    private ViewGroup mLyBubbles;
    private Button mBtVer;
    private TextView mTvNoData;

    private int mBubbleSizePx;
    /**
     * Null until the topic list arrives; each bubble's animation end removes it, and an empty list
     * triggers navigation.
     */
    private ArrayList<ToggleButton> mDisplayBubbles;

    private View.OnClickListener onVerClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AgregarPreferenciasActivity.this.verPreferenciasSeleccionadas();
        }
    };

    private Response.Listener<List<TemaInteres>> temasInteresSuccessListener = new Response.Listener<List<TemaInteres>>() {
        @Override
        public void onResponse(List<TemaInteres> response) {
            AgregarPreferenciasActivity.this.hideLoading();

            // A null or empty list only shows the no-data message, so mDisplayBubbles stays null
            // and no bubbles are laid out.
            if (response == null || response.size() == 0) {
                AgregarPreferenciasActivity.this.mTvNoData.setVisibility(View.VISIBLE);
                return;
            }

            mDisplayBubbles = new ArrayList<>();

            for (TemaInteres temaInteres: response) {
                final ToggleButton bubble = createBubble(temaInteres);
                // The tag carries the topic so that the bubble's click handler can read its id.
                bubble.setTag(temaInteres);
                mDisplayBubbles.add(bubble);
            }
            arrangeBubbles();
        }
    };

    private Response.Listener<Void> agregarTemaInteresSuccess = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            // Adding a topic and fetching topics share temasInteresErrorListener, so both failures
            // show the same toast.
            AgregarPreferenciasActivity.this.hideLoading();
            AgregarPreferenciasActivity.this.mBtVer.setVisibility(View.VISIBLE);
        }
    };

    private Response.ErrorListener temasInteresErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AgregarPreferenciasActivity.this.hideLoading();
            Toast.makeText(AgregarPreferenciasActivity.this,
                    getString(R.string.error_conexion_general), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_preferencias);
        initializeDrawer(R.id.agregar_preferencias_layout, R.id.agregar_preferencias_drawer_layout, false);
        initializeUi();
    }

    private void initializeUi() {
        // For example, at a display density of 2.0, 96dp becomes 192px.
        mBubbleSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUBBLE_SIZE_DP, getResources().getDisplayMetrics());
        mLyBubbles = (RelativeLayout) findViewById(R.id.agregar_preferencias_ly_bubbles);
        TextView mTvLeyenda = (TextView) findViewById(R.id.agregar_preferencias_tv_leyenda);
        mBtVer = (Button) findViewById(R.id.agregar_preferencias_bt_ver);
        mBtVer.setVisibility(View.GONE);
        mBtVer.setOnClickListener(onVerClickHandler);

        if (!getIntent().getBooleanExtra(AgregarPreferenciasActivity.IS_NEW_USER, false)) {
            mBtVer.setVisibility(View.VISIBLE);
        }

        mTvNoData = (TextView) findViewById(R.id.agregar_preferencias_tv_nodata);
        mTvNoData.setVisibility(View.GONE);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, mTvLeyenda, mTvNoData);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, mBtVer);

        showLoading();
        new PreferenciasProxy(this).getTemasInteresDisponibles(temasInteresSuccessListener, temasInteresErrorListener);
    }

    private void verPreferenciasSeleccionadas() {
        Intent intent = new Intent(AgregarPreferenciasActivity.this, EditarPreferenciasActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back does not return to it.
        finish();
    }

    private void arrangeBubbles() {
        // Clears any previous bubbles so that a repeated layout does not duplicate views.
        mLyBubbles.removeAllViews();

        // Rows sit 0.75 of a bubble apart, so rows overlap; with 192px bubbles, each row is 144px
        // lower than the one before.
        int marginTopPx = (int) (mBubbleSizePx * 0.75f);
        int marginSidePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        int pos = 0;
        int row = 0;
        for (ToggleButton bubble : mDisplayBubbles) {
            // mBubbleSizePx is used as both the width and the height of each bubble.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBubbleSizePx, mBubbleSizePx);

            // Trace with 144px rows: pos 0 goes left and pos 1 goes right, both at top 0, and row
            // becomes 1; pos 2 is centered at 144 and row becomes 2; pos 3 and 4 sit at 288. Each
            // left/right pair shares a row, and the centered bubble nests below it.
            switch (pos % 3) {
                case 0:
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = marginSidePx;
                    params.topMargin = marginTopPx * row;
                    break;
                case 1:
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = marginSidePx;
                    params.topMargin = marginTopPx * row++;
                    break;
                default:
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.topMargin = marginTopPx * row++;
                    break;
            }

            mLyBubbles.addView(bubble, params);
            pos++;
        }
    }

    private ToggleButton createBubble(final TemaInteres temaInteres) {
        final ToggleButton btBubble = new ToggleButton(this);
        btBubble.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_bubble));
        btBubble.setTextColor(ContextCompat.getColor(this, R.color.light_text));
        btBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The same label for the on and off states keeps the text unchanged when the toggle flips.
        btBubble.setTextOn(temaInteres.getNombre());
        btBubble.setTextOff(temaInteres.getNombre());
        btBubble.setText(temaInteres.getNombre());

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, btBubble);

        final Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_fade_out);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation is driven by animation ends, not by server replies, so it can happen
                // before every add request finishes.
                mDisplayBubbles.remove(btBubble);

                if (mDisplayBubbles.size() == 0) {
                    verPreferenciasSeleccionadas();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        btBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation starts before the request is sent; the tag cast assumes the
                // success listener set a TemaInteres tag on this bubble.
                btBubble.startAnimation(fadeOutAnim);
                TemaInteres ti = (TemaInteres) btBubble.getTag();

                showLoading();
                // Each tap creates its own proxy and request; on success the "ver" button is
                // shown.
                new PreferenciasProxy(AgregarPreferenciasActivity.this).agregarTemaInteres(ti.getId(), 
                        agregarTemaInteresSuccess, temasInteresErrorListener);
            }
        });

        return btBubble;
    }
}
