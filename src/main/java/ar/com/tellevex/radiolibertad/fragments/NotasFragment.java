/*
 * Lists notas page by page, with an optional text search, and reports the tapped nota to the host
 * activity. fetchData requests page mPage with the search text, either through the activity's
 * OnPreLoadNotasListener or directly through NotasProxy. The shared success handler appends each
 * page to the adapter, steps the page counter back when a page is empty, and retries any pending
 * selection. Overscrolling past the end requests the next page, while the keyboard's search action
 * restarts at page 1. The host must implement OnNotaSelectedListener, which onAttach checks and
 * which also sets mPage to 1 before the first fetch.
 */
package ar.com.tellevex.radiolibertad.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.adapter.NotaAdapter;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.proxy.NotasProxy;
import ar.com.tellevex.radiolibertad.ui.ListViewWithOverscroll;
import ar.com.tellevex.radiolibertad.util.Log;
import ar.com.tellevex.radiolibertad.util.UUIDHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.UUID;

public class NotasFragment extends Fragment {
    private ListViewWithOverscroll mLvNotas;
    private EditText mEtBuscar;

    private NotaAdapter mNotaAdapter;

    /**
     * True while results belong to a search the user opened. Paging clears it, so the pages that
     * arrive next do not toggle the search panel.
     */
    private boolean mIsSearchOrigin;
    /**
     * Stays false until searchTouched first runs, so results of the initial load never toggle the
     * panel.
     */
    private boolean mCanSearch;
    /**
     * One-based number of the page last requested. It is set to 1 in onAttach, on a new search and
     * in clearData.
     */
    private int mPage;

    private OnNotaSelectedListener mOnNotaSelectedListener;
    private OnPreLoadNotasListener mOnPreLoadNotasListener;

    /**
     * Id of a nota to highlight once it appears in a loaded page; null when nothing is pending.
     */
    private UUID mIdNotaToSelect;

    private LinearLayout mSearchContainer;
    private InputMethodManager mInputMethodManager;
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Either result handler dismisses the dialog.
                if (mProgress != null) {
                    mProgress.show();
                }

                // A new search restarts at page 1 and empties the current rows first, so the new
                // results are not appended to the old ones. fetchData reads the search text.
                mPage = 1;

                if (mNotaAdapter != null) {
                    mNotaAdapter.clear();
                }

                // Turns loading of further pages back on, in case an earlier empty page called
                // dontLoadAnymore.
                mLvNotas.enableLoading();

                fetchData();
            }

            // Returns true for every action, so the editor event counts as handled even when it is
            // not a search.
            return true;
        }
    };

    private ProgressDialog mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notas, container, false);

        mLvNotas = view.findViewById(R.id.notas_audio_lv_notas);
        mLvNotas.setFooterDividersEnabled(true);
        mLvNotas.setOnOverScrolledListener(mOnOverScrolledListener);
        mLvNotas.setOnItemClickListener(onItemClickHandler);

        mSearchContainer = view.findViewById(R.id.fragment_notas_buscar_container);
        mEtBuscar = view.findViewById(R.id.fragment_notas_et_buscar);

        // Keeps the success handler from toggling the panel until the user has touched search
        // once.
        mCanSearch = false;

        mProgress = new ProgressDialog(getContext());
        mProgress.setTitle(R.string.notas_buscando);
        mProgress.setMessage(getString(R.string.notas_please_wait));

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The first page is requested once the activity exists, because fetchData hands the
        // request to it or casts it.
        fetchData();
    }

    public void fetchData(){
        String textoABuscar = mEtBuscar.getText().toString();
        if (mOnPreLoadNotasListener != null) {
            mOnPreLoadNotasListener.onPreLoadNotas(this,
                    textoABuscar,
                    mPage,
                    onGetNotasSuccessHandler,
                    onGetNotasErrorHandler);
        } else {
            // The analytics search event is logged on every fetch in this branch, including paging
            // and an empty search text.
            new NotasProxy(getActivity()).get(textoABuscar, mPage, onGetNotasSuccessHandler, onGetNotasErrorHandler);
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.loadAnalytics();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, textoABuscar);
                activity.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
            }
        }
    }

    private Response.Listener<List<Nota>> onGetNotasSuccessHandler = new Response.Listener<List<Nota>>() {
        @Override
        public void onResponse(List<Nota> response) {
            if (mProgress != null) {
                mProgress.dismiss();
            }

            // Closes the panel after a user search: searchTouched set both flags when the panel
            // opened, so this call finds it open and hides it along with the keyboard.
            if (mCanSearch && mIsSearchOrigin) {
                searchTouched();
            }

            mLvNotas.loadingFinished();

            // An empty page means the list has reached its end, so loading more is switched off on
            // the list.
            if (response.size() == 0) {
                mLvNotas.dontLoadAnymore();
            }

            // The counter goes back to the last page that had rows, and the adapter is left
            // untouched. For example, if page 3 comes back empty, mPage returns to 2.
            if (response.size() == 0 && mPage > 1) {
                mPage--;

                return;
            }

            // An empty first page shows a message only when search text was entered. It then falls
            // through, so an empty adapter is still set on the first load.
            if (response.size() == 0 && mPage == 1 && mEtBuscar.getText().length() > 0) {
                Toast.makeText(getContext(), R.string.notas_no_resultados, Toast.LENGTH_SHORT).show();
            }

            // The adapter is null on the first load and after clearData, so a fresh one is built.
            // Otherwise each page is appended, including into an adapter a new search has just
            // cleared.
            if (mNotaAdapter == null) {
                mNotaAdapter = new NotaAdapter(getContext(), response);
                mLvNotas.setAdapter(mNotaAdapter);
            } else {
                mNotaAdapter.addNotas(response);
            }

            setSelection();
        }
    };

    private Response.ErrorListener onGetNotasErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            if (mProgress != null) {
                mProgress.dismiss();
            }

            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_notas_obtener, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mPage = 1;

        try {
            mOnNotaSelectedListener = (OnNotaSelectedListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement OnNotaSelectedListener");
        }

        try {
            mOnPreLoadNotasListener = (OnPreLoadNotasListener) context;
        } catch (ClassCastException ex) {
        }

        // The fragment is attached at this point, so getActivity returns the same host that
        // context refers to.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        mEtBuscar.setOnEditorActionListener(mOnEditorActionListener);
    }

    private ListViewWithOverscroll.OnListViewOverScrolledListener mOnOverScrolledListener = new ListViewWithOverscroll.OnListViewOverScrolledListener() {
        @Override
        public void onListViewOverScrolledDown() {
            // The next page is requested. If it comes back empty, the success handler steps mPage
            // back again.
            mPage++;
            mIsSearchOrigin = false;

            fetchData();
        }

        @Override
        public void onListViewOverScrolledUp() {
        }
    };

    private AdapterView.OnItemClickListener onItemClickHandler = new AdapterView.OnItemClickListener() {
        // The row view last highlighted, kept so the next click can restore its look.
        private View mLastSelectedView = null;

        // Restores the default text colour and shows the row button on the previously highlighted
        // row, if any.
        public void clearSelection() {
            if (mLastSelectedView != null) {
                TextView nombre = mLastSelectedView.findViewById(R.id.nota_row_tv_nombre);
                nombre.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark));

                ImageView botonClick = mLastSelectedView.findViewById(R.id.nota_row_iv_btnclick);
                botonClick.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Nota nota = (Nota) adapterView.getAdapter().getItem(position);
            // The host is notified before the rows are restyled.
            mOnNotaSelectedListener.onNotaSelected(nota);

            clearSelection();
            mLastSelectedView = view;

            TextView tv = mLastSelectedView.findViewById(R.id.nota_row_tv_nombre);
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));

            ImageView botonClick = mLastSelectedView.findViewById(R.id.nota_row_iv_btnclick);
            botonClick.setVisibility(View.INVISIBLE);
        }
    };

    private void setSelection() {
        // Runs after every page arrives, so a nota on a later page is found once that page is
        // loaded. Once found, the id is cleared, so later pages do not select it again.
        if (mIdNotaToSelect != null && !UUIDHelper.isEmpty(mIdNotaToSelect)) {
            for (int iPosition = 0; iPosition < mLvNotas.getAdapter().getCount(); iPosition++) {
                Nota nota = (Nota) mLvNotas.getAdapter().getItem(iPosition);
                if (mIdNotaToSelect.equals(nota.getId())) {
                    mLvNotas.smoothScrollToPosition(iPosition);

                    // performItemClick goes through onItemClickHandler, so the host is notified
                    // and the row styled as if tapped, with the position also passed as the id.
                    View view = mLvNotas.getAdapter().getView(iPosition, null, null);
                    mLvNotas.performItemClick(view, iPosition, iPosition);
                    mIdNotaToSelect = null;
                    break;
                }
            }
        }
    }

    /**
     * The id is kept so setSelection can highlight the row once its page is loaded. The nota is
     * also fetched on its own, so the activity receives it even when its page has not been loaded
     * yet.
     */
    public void setSelectedNota(UUID idNota) {
        mIdNotaToSelect = idNota;

        NotasProxy notasProxy = new NotasProxy(getActivity());
        Log.d("NotasFragment", "Fetching nota");
        notasProxy.getById(idNota, onNotaRetrievedSuccessListener, onNotaRetrievedErrorListener);
    }

    Response.Listener<Nota> onNotaRetrievedSuccessListener = new Response.Listener<Nota>() {
        @Override
        public void onResponse(Nota response) {
            Log.d("NotasFragment", "Fetched Nota");
            ((OnNotaSelectedListener) getActivity()).onNotaSelected(response);
        }
    };

    Response.ErrorListener onNotaRetrievedErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("NotasFragment", error.getMessage());
        }
    };

    /**
     * Toggles the search panel and sets both search flags. The success handler also calls it to
     * close the panel after a search's results arrive.
     */
    public void searchTouched() {
        mCanSearch = true;
        mIsSearchOrigin = true;

        if (isSearchOpen()) {
            mSearchContainer.setVisibility(View.GONE);
        } else {
            mSearchContainer.setVisibility(View.VISIBLE);
        }

        // isSearchOpen now reads the new visibility, so the keyboard is shown when the panel has
        // just opened and hidden when it has just closed.
        if (isSearchOpen()) {
            mEtBuscar.setFocusableInTouchMode(true);
            mEtBuscar.requestFocus();
            mInputMethodManager.showSoftInput(mEtBuscar, InputMethodManager.SHOW_FORCED);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Resets the text, the search flag and the adapter, and starts again from page 1 with loading
     * of further pages enabled.
     */
    public void clearData() {
        mEtBuscar.setText("");
        mPage = 1;
        mLvNotas.enableLoading();

        mIsSearchOrigin = false;

        // With the adapter null, the next success handler builds a fresh adapter instead of
        // appending to the old rows.
        mLvNotas.setAdapter(null);
        mNotaAdapter = null;
    }

    public boolean isSearchOpen() {
        return mSearchContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Must be implemented by the host activity; onAttach throws ClassCastException otherwise.
     */
    public interface OnNotaSelectedListener {
        public void onNotaSelected(Nota nota);
    }

    /**
     * Optional for the host. An implementer takes over loading and must call one of the given
     * listeners, or the list and the progress dialog are never updated.
     */
    public interface OnPreLoadNotasListener {
        void onPreLoadNotas(NotasFragment fragment, String txtBuscar, int page, Response.Listener<List<Nota>> successListener, Response.ErrorListener errorListener);
    }
}
