/*
 * Shows the notes of one programme, passed in as a Parcelable extra, with a player fragment
 * alongside. Each page the notes fragment requests is fetched by NotasProxy for the programme's id
 * and logged as an analytics search. A chosen note is played, queued or opened full screen
 * depending on the player's state. A NOTA extra, if present, preselects a note in the list.
 */
package ar.com.tellevex.radiolibertad;

import android.os.Bundle;

import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.fragments.NotasFragment;
import ar.com.tellevex.radiolibertad.fragments.PlayerFragment;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.model.NotaPlayable;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.NotasProxy;

import com.android.volley.Response;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.UUID;

public class NotasProgramaActivity extends BaseActivity implements NotasFragment.OnNotaSelectedListener, NotasFragment.OnPreLoadNotasListener {

    private PlayerFragment mPlayerFragment;
    private Programa mPrograma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notas_programa);
        // Needs extras carrying a programme under ProgramaEspecialDetalleActivity.PROGRAMA. The
        // title and every page load below read mPrograma.
        mPrograma = getIntent().getExtras().getParcelable(ProgramaEspecialDetalleActivity.PROGRAMA);

        // get fragments references
        mPlayerFragment = (PlayerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_player);

        // Fills the title format string with the programme name before the toolbar is configured.
        setTitle(String.format(getString(R.string.title_activity_notas_programa), mPrograma.getNombre()));
        configureToolbar();

        tryReadBundleFromNotificacion();
    }

    /**
     * With no NOTA extra nothing happens. Otherwise the value must parse as a UUID, since
     * UUID.fromString throws IllegalArgumentException on any other text.
     */
    private void tryReadBundleFromNotificacion() {
        String notaIdString = getIntent().getStringExtra(NotaPlayable.NOTA);
        if (notaIdString == null) {
            return;
        }

        UUID notaId = UUID.fromString(notaIdString);
        NotasFragment notasFragment = (NotasFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_notas);
        notasFragment.setSelectedNota(notaId);
    }

    @Override
    public void onNotaSelected(Nota nota) {

        loadAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, nota.getFriendlyUrl());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Nota");
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        if (mPlayerFragment != null) {
            // Reopens the full player only when this exact note is already playing. Otherwise it
            // plays immediately if the media service is ready, or schedules playback for later.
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
        // The query is scoped to this programme's id. The SEARCH event is logged on every page
        // load, including later pages of the same text.
        new NotasProxy(this).getByPrograma(text, page, mPrograma.getId(), responseListener, errorListener);

        loadAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, text);
        logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }
}
