/*
 * Shows the list of notas alongside a player fragment, inside the shared drawer layout. The notas
 * list fragment calls back into this activity in two ways: to load a page of results, which goes
 * through NotasProxy with the fragment's own callbacks, and to report a tapped nota, which goes to
 * the player. When the activity is opened with a nota id extra, that nota is preselected in the
 * list. The Back key closes the full-screen player before it leaves the screen, and each search
 * load and each selection is logged to Firebase Analytics.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.fragments.NotasFragment;
import ar.com.tellevex.radiolibertad.fragments.PlayerFragment;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.model.NotaPlayable;
import ar.com.tellevex.radiolibertad.proxy.NotasProxy;

import com.android.volley.Response;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.UUID;

/**
 * Implements both NotasFragment listener interfaces, so the list fragment hands selection and page
 * loading to this activity instead of doing them itself.
 */
public class UltimoMomentoActivity extends DrawerActivity implements NotasFragment.OnNotaSelectedListener, NotasFragment.OnPreLoadNotasListener {

    /**
     * Looked up once in onCreate. findFragmentById returns null when the layout has no such
     * fragment, which is why onNotaSelected checks it before use.
     */
    private PlayerFragment mPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ultimo_momento);

        // Runs after setContentView, so the layout ids passed here refer to views that already
        // exist.
        initializeDrawer(R.id.ultimo_momento_layout, R.id.ultimo_momento_drawer_layout, false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Cached so that onNotaSelected and onBackPressed can reach the player without looking it
        // up again.
        mPlayerFragment = (PlayerFragment) fragmentManager.findFragmentById(R.id.fragment_player);

        // Must come after setContentView, because it looks up the notas fragment in the inflated
        // layout.
        tryReadBundleFromNotificacion();
    }

    private void tryReadBundleFromNotificacion() {

        Intent currentIntent = getIntent();
        // The id arrives as UUID text under the NotaPlayable.NOTA key. The extra is absent when
        // the screen is opened normally, and the method then returns without doing anything.
        String notaId = currentIntent.getStringExtra(NotaPlayable.NOTA);

        if(notaId == null) return;

        // UUID.fromString throws IllegalArgumentException on malformed text, and nothing here
        // catches it.
        UUID notaUUId = UUID.fromString(notaId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        NotasFragment notasFragment = (NotasFragment) fragmentManager.findFragmentById(R.id.fragment_notas);
        notasFragment.setSelectedNota(notaUUId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ultimo_momento, menu);
        return true;
    }

    @Override
    public void onPreLoadNotas(NotasFragment notasFragment, String searchText, int page, Response.Listener<List<Nota>> okCallback, Response.ErrorListener errorCallback) {

        new NotasProxy(this).get(searchText, page, okCallback, errorCallback);

        loadAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchText);
        logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search menu item is consumed here by returning true. Every other item is left to the
        // base class.
        if (id == R.id.menu_item_search) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            NotasFragment notasFragment = (NotasFragment) fragmentManager.findFragmentById(R.id.fragment_notas);
            notasFragment.searchTouched();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNotaSelected(Nota nota) {

        loadAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, nota.getFriendlyUrl());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Nota");
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        if(mPlayerFragment != null) {

            // hasNota is tested first, so getNota is only reached once a nota is loaded.
            if(mPlayerFragment.hasNota() && mPlayerFragment.isPlaying() && mPlayerFragment.getNota().getId().equals(nota.getId())) {

                mPlayerFragment.openFullPlayer();
            }
            else {

                if(mPlayerFragment.isMediaServiceReady()) {

                    mPlayerFragment.playNota(nota);
                }
                else {

                    // The media service is not ready yet, so the nota is handed over to be played
                    // later instead of now.
                    mPlayerFragment.scheduleToPlayNota(nota);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The first Back press while the player is full-screen only closes it. The next Back press
        // goes to the base class.
        if(mPlayerFragment.isInFullMode()) {

            mPlayerFragment.closeFullPlayer();
        }
        else {

            super.onBackPressed();
        }
    }
}
