/*
 * Abstract screen listing followed columnists, with an add button whose action the subclass sets.
 * Views are bound once in onCreate, but the list is reloaded on every onResume, so returning from
 * another screen refreshes it. Subclasses fetch in loadFromProxy and report through
 * bindColumnistas or onErrorHandler. onQuitarColumnistaSeguido, from the adapter's removal
 * interface, triggers another full reload.
 */
package ar.com.tellevex.radiolibertad;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.adapter.ColumnistaSeguidoAdapter;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public abstract class ColumnistasSeguidosBaseActivity extends BaseActivity implements ColumnistaSeguidoAdapter.OnQuitarColumnistaSeguidoListener {

    private ListView mLvColumnistas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_columnistas_seguidos);

        configureToolbar();

        initializeUi();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate's initializeUi, so mLvColumnistas is set before any result arrives.
        loadColumnistasSeguidos();
    }

    private void initializeUi() {
        mLvColumnistas = (ListView) findViewById(R.id.columnistas_seguidos_lv_columnistas);

        Button btAdd = (Button) findViewById(R.id.columnistas_seguidos_bt_add);

        setupAddButton(btAdd);

        TextView leyenda = (TextView) findViewById(R.id.columnistas_seguidos_tv_leyenda);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, btAdd);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, leyenda);
    }

    protected abstract void setupAddButton(Button btAdd);

    private void loadColumnistasSeguidos() {
        showLoading();

        loadFromProxy();
    }

    protected abstract void loadFromProxy();

    /**
     * Hides the loader and shows a toast; the previous adapter stays in place.
     */
    protected Response.ErrorListener onErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();

            Toast.makeText(ColumnistasSeguidosBaseActivity.this, getString(R.string.error_conexion_general), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A new adapter replaces the old one on every load, built over the list the subclass passed.
     */
    protected void bindColumnistas(List<ColumnistaBase> columnistas) {
        hideLoading();

        ColumnistaSeguidoAdapter adapter = new ColumnistaSeguidoAdapter(this, columnistas);

        mLvColumnistas.setAdapter(adapter);
    }

    @Override
    public void onQuitarColumnistaSeguido() {
        loadColumnistasSeguidos();
    }

}
