/*
 * Abstract searchable list of columnists. onCreate inflates the layout, reads SOLO_DISPONIBLES and
 * asks the subclass to load data through loadColumnistas. Subclasses deliver results by storing
 * the full list in mColumnistas and calling bindColumnistas, which hides the loader and swaps in a
 * fresh adapter. Typing in the search box filters mColumnistas into a new list and rebinds it, and
 * clearing the box rebinds the full list. Tapping a row opens the detail screen with that item.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.adapter.ColumnistaAdapter;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.ui.PanelSeguir;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public abstract class ColumnistasBaseActivity extends BaseActivity {

    public static final String SOLO_DISPONIBLES = "SOLO_DISPONIBLES";

    private EditText mEtSearch;
    private ImageButton mBtClear;
    private ListView mLvColumnistas;

    protected boolean mSoloDisponibles;
    /**
     * Unfiltered source for search and reset. It stays null until a subclass fills it, and filter
     * and reset do nothing while it is null.
     */
    protected List<ColumnistaBase> mColumnistas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_columnistas);

        configureToolbar();

        // Read before initializeUi, which triggers the first load that may depend on it.
        mSoloDisponibles = getIntent().getBooleanExtra(SOLO_DISPONIBLES, false);

        initializeUi();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the box held text, clearing it on resume goes through the TextWatcher, which
        // rebinds the full list once data is loaded.
        mEtSearch.setText("");

        mBtClear.setVisibility(View.INVISIBLE);
    }

    private void initializeUi() {
        mEtSearch = (EditText) findViewById(R.id.columnistas_et_search);

        mEtSearch.addTextChangedListener(onTextChangedListener);

        mBtClear = (ImageButton) findViewById(R.id.columnistas_bt_clear);

        mBtClear.setOnClickListener(onClearClickListener);

        mLvColumnistas = (ListView) findViewById(R.id.columnistas_lv_columnistas);

        mLvColumnistas.setOnItemClickListener(onItemClickListener);

        PanelSeguir panelSeguir = new PanelSeguir(this);

        panelSeguir.initialize(true);

        showLoading();

        loadColumnistas();
    }

    protected abstract void loadColumnistas();

    /**
     * Shared failure path for subclasses: it hides the loader and shows a connection toast. The
     * list keeps its previous adapter, if any.
     */
    protected Response.ErrorListener onErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();

            Toast.makeText(ColumnistasBaseActivity.this, getString(R.string.error_conexion_general), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a new adapter over the given list each time; callers pass either a filtered copy or
     * mColumnistas itself.
     */
    protected void bindColumnistas(List<ColumnistaBase> columnistas) {
        hideLoading();

        ColumnistaAdapter adapter = new ColumnistaAdapter(this, columnistas);

        mLvColumnistas.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the current adapter, so the position matches the filtered list,
            // not mColumnistas.
            ColumnistaBase columnista = (ColumnistaBase) parent.getAdapter().getItem(position);

            Intent detalleColumnista = new Intent(ColumnistasBaseActivity.this, ColumnistaBaseDetalleActivity.class);

            detalleColumnista.putExtra(ColumnistaBaseDetalleActivity.COLUMNISTA, columnista);

            startActivity(detalleColumnista);
        }
    };

    private View.OnClickListener onClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mEtSearch.setText("");
        }
    };

    private TextWatcher onTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                mBtClear.setVisibility(View.VISIBLE);

                filterColumnistas(s.toString());
            } else {
                mBtClear.setVisibility(View.INVISIBLE);

                resetColumnistas();
            }
        }
    };

    private void filterColumnistas(String filter) {
        if (mColumnistas == null) {
            return;
        }

        // Lowercases the term, splits accents with NFD and drops non-ASCII code points, so "Pérez"
        // becomes "perez" before matching.
        String plain = Normalizer.normalize(filter.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        ArrayList<ColumnistaBase> columnistas = new ArrayList<>();

        for (ColumnistaBase columnista : mColumnistas) {
            // Matching is delegated to the model, and the result keeps the original order.
            if (columnista.apellidoOrNombreContains(plain)) {
                columnistas.add(columnista);
            }
        }

        bindColumnistas(columnistas);

        // En caso de ser un término interesante, lo guardo como evento.
        if (plain.length() >= 3) {
            // For example, "pe" is not logged but "per" is, and every later keystroke logs another
            // event with the longer term.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SEARCH_TERM, plain);
            logEvent(FirebaseAnalytics.Event.SEARCH, params);
        }
    }

    private void resetColumnistas() {
        if (mColumnistas == null) {
            return;
        }

        bindColumnistas(mColumnistas);
    }
}
