/*
 * Hosts two collapsible note lists above a shared player fragment: one list is filled from the
 * user's favourites and the other from the user's preferences. The two sections work as an
 * accordion, because any header click flips both of them; since they start in opposite states,
 * exactly one stays open. Intent extras can preselect a note in the preferences list or open the
 * favourites section first. Choosing a note goes to the player. Each list's page loads go to a
 * NotasProxy query, picked by which fragment asks.
 */
package ar.com.tellevex.radiolibertad;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.fragments.NotasFragment;
import ar.com.tellevex.radiolibertad.fragments.PlayerFragment;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.model.NotaPlayable;
import ar.com.tellevex.radiolibertad.proxy.NotasProxy;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.UUID;

public class MisAudiosActivity extends DrawerActivity implements NotasFragment.OnNotaSelectedListener, NotasFragment.OnPreLoadNotasListener {

    /**
     * Boolean intent extra; when true the screen opens with the favourites section expanded
     * instead of the preferences one.
     */
    public static final String ADD_TO_FAVORITOS = "AddToFavoritos";

    private PlayerFragment mPlayerFragment;
    private NotasFragment mNotasFavoritosFragment;
    private NotasFragment mNotasMeGustanFragment;

    private ImageView mIvChevronFavoritos;
    private ImageView mIvChevronMeGustan;
    private ViewGroup mLyNotasFavoritos;
    private ViewGroup mLyNotasMeGustan;
    /**
     * Shared by both section headers. Flipping both sections on every click keeps their states
     * opposite: starting from favourites GONE and the other VISIBLE, one click gives VISIBLE and
     * GONE, and a second click restores the start.
     */
    private View.OnClickListener collapsibleClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVisibility(mLyNotasFavoritos, mIvChevronFavoritos);
            toggleVisibility(mLyNotasMeGustan, mIvChevronMeGustan);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initializeDrawer and initializeUi look up views. The
        // fragment lookups below must come before the two intent readers, which use those fields.
        setContentView(R.layout.activity_mis_audios);
        initializeDrawer(R.id.mis_audios_layout, R.id.mis_audios_drawer_layout, false);
        initializeUi();

        // get fragments references
        mPlayerFragment = (PlayerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_player);
        mNotasFavoritosFragment = (NotasFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_notas_favoritos);
        mNotasMeGustanFragment = (NotasFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_notas_me_gustan);

        tryReadBundleFromNotificacion();
        tryReadBundleFromAddedFavoritos();
    }

    private void initializeUi() {
        ViewGroup lyFavoritos = (ViewGroup)findViewById(R.id.mis_audios_ly_favoritos);
        ViewGroup lyMeGustan = (ViewGroup)findViewById(R.id.mis_audios_ly_me_gustan);
        lyFavoritos.setOnClickListener(collapsibleClickHandler);
        lyMeGustan.setOnClickListener(collapsibleClickHandler);

        mIvChevronFavoritos = (ImageView)findViewById(R.id.mis_audios_iv_chevron_favoritos);
        mIvChevronMeGustan = (ImageView)findViewById(R.id.mis_audios_iv_chevron_me_gustan);

        mLyNotasFavoritos = (ViewGroup)findViewById(R.id.mis_audios_ly_notas_favoritos);
        mLyNotasMeGustan = (ViewGroup)findViewById(R.id.mis_audios_ly_notas_me_gustan);

        // The starting states must be opposite for the accordion toggle to keep one section open.
        // The open section's chevron is set to the expanded icon to match.
        mLyNotasFavoritos.setVisibility(View.GONE);
        mLyNotasMeGustan.setVisibility(View.VISIBLE);

        mIvChevronMeGustan.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chevron_down_no_circle));

        TextView tvFavoritos = (TextView)findViewById(R.id.mis_audios_tv_favoritos);
        TextView tvMeGustan = (TextView)findViewById(R.id.mis_audios_tv_me_gustan);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvFavoritos, tvMeGustan);
    }

    private void tryReadBundleFromAddedFavoritos() {
        // Runs after initializeUi, since it uses the section views and chevrons assigned there. A
        // missing extra defaults to false and leaves the initial layout as it is.
        if (getIntent().getBooleanExtra(ADD_TO_FAVORITOS, false)) {
            toggleVisibility(mLyNotasFavoritos, mIvChevronFavoritos);
            toggleVisibility(mLyNotasMeGustan, mIvChevronMeGustan);
        }
    }

    /**
     * Only the preferences list gets the preselected note. The method stops quietly when that
     * fragment is absent or there is no NOTA extra. The extra must be a UUID string, or
     * UUID.fromString throws IllegalArgumentException.
     */
    private void tryReadBundleFromNotificacion() {
        if (mNotasMeGustanFragment == null) {
            return;
        }

        String notaIdString = getIntent().getStringExtra(NotaPlayable.NOTA);
        if (notaIdString == null) {
            return;
        }

        UUID notaId = UUID.fromString(notaIdString);
        mNotasMeGustanFragment.setSelectedNota(notaId);
    }

    @Override
    public void onNotaSelected(Nota nota) {

        // Logs a SELECT_CONTENT analytics event, keyed by the note's friendly URL, before handling
        // playback.
        loadAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, nota.getFriendlyUrl());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Nota");
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        if (mPlayerFragment != null) {
            // Three outcomes: the same note already playing opens the full player; otherwise the
            // note plays at once if the media service is ready, or is queued until it is. For
            // example, with note A playing, tapping A opens the full player and tapping B plays B.
            // Tapping A while A is paused plays A again, because isPlaying is false.
            if (mPlayerFragment.hasNota() && mPlayerFragment.isPlaying() && mPlayerFragment.getNota().getId().equals(nota.getId())) {
                mPlayerFragment.openFullPlayer();
            } else {
                if (mPlayerFragment.isMediaServiceReady()) {
                    mPlayerFragment.playNota(nota);
                } else {
                    mPlayerFragment.scheduleToPlayNota(nota);
                }
            }
        }
    }

    @Override
    public void onPreLoadNotas(NotasFragment notasFragment, String text, int page, Response.Listener<List<Nota>> responseListener, Response.ErrorListener errorListener) {
        // Compares by identity. Only the favourites fragment instance gets the favourites query;
        // any other caller, the preferences fragment included, gets the preferences query.
        if (notasFragment == mNotasFavoritosFragment) {
            new NotasProxy(this).getByFavoritosUsuario(text, page, responseListener, errorListener);
        } else {
            new NotasProxy(this).getByPreferenciasUsuario(text, page, responseListener, errorListener);
        }
    }

    private void toggleVisibility(View parent, ImageView ivChevron) {
        // INVISIBLE also counts as collapsed. Collapsing uses GONE, so the section gives up its
        // layout space. A down chevron marks an expanded section and a right chevron a collapsed
        // one.
        if (parent.getVisibility() == View.GONE || parent.getVisibility() == View.INVISIBLE) {
            parent.setVisibility(View.VISIBLE);
            ivChevron.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chevron_down_no_circle));
        } else {
            parent.setVisibility(View.GONE);
            ivChevron.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_no_circle));
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes the full player, then closes an open search in the preferences list.
        // Only when neither applies does it fall through to the default behaviour.
        if(mPlayerFragment.isInFullMode()){
            mPlayerFragment.closeFullPlayer();
            return;
        }

        if(mNotasMeGustanFragment.isSearchOpen()) {
            mNotasMeGustanFragment.searchTouched();
            return;
        }
        super.onBackPressed();
    }

    public void refreshFavoritos() {
        // Clears and refetches both lists, skipping any fragment not found in the layout.
        if (mNotasFavoritosFragment != null) {
            mNotasFavoritosFragment.clearData();
            mNotasFavoritosFragment.fetchData();
        }
        if (mNotasMeGustanFragment != null) {
            mNotasMeGustanFragment.clearData();
            mNotasMeGustanFragment.fetchData();
        }
    }
}
