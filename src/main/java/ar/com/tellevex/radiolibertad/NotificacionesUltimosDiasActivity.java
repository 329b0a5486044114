/*
 * Lists the notifications that NotificacionManager returns with its flag false, under a toolbar.
 * The list is reloaded on every resume and after each deletion the adapter reports. Tapping an
 * item asks it to run its action.
 */
package ar.com.tellevex.radiolibertad;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.adapter.NotificacionAdapter;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.Notificacion;
import ar.com.tellevex.radiolibertad.model.NotificacionManager;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.List;

public class NotificacionesUltimosDiasActivity extends BaseActivity implements NotificacionAdapter.OnEliminarNotificacionListener {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificaciones_ultimos_dias);
        configureToolbar();
        initializeUi();
    }

    /**
     * Unlike the flag-true screen, tapping here calls tryExecute directly, without checking
     * hasAction first.
     */
    private AdapterView.OnItemClickListener onNotificacionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Notificacion item = (Notificacion)parent.getAdapter().getItem(position);
            item.tryExecute(NotificacionesUltimosDiasActivity.this, false);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume keeps the list current after coming back from another screen.
        updateAdapter();
    }

    public void initializeUi() {
        mListView = (ListView) findViewById(R.id.notificaciones_ultimos_dias_lv_notificaciones);
        mListView.setOnItemClickListener(onNotificacionItemClickListener);

        TextView tvArchivo = (TextView) findViewById(R.id.notificaciones_ultimos_dias_tv_archivo);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN, tvArchivo);
    }

    /**
     * Builds a new adapter over a freshly loaded list, dropping the previous one. This activity is
     * passed as the deletion listener, and that callback leads back into this method.
     */
    private void updateAdapter() {
        NotificacionManager notificacionManager = new NotificacionManager(this);
        List<Notificacion> notificaciones = notificacionManager.getNotificaciones(false);
        mListView.setAdapter(new NotificacionAdapter(this, notificaciones, this));
    }

    @Override
    public void onEliminarNotificacion() {
        updateAdapter();
    }

}
