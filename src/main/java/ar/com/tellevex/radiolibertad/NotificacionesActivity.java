/*
 * Shows the notifications that NotificacionManager returns with its flag set to true. The list is
 * rebuilt each time the screen resumes or the adapter reports a deletion. Tapping an item runs its
 * action when it has one, and a button opens the screen that lists the flag-false notifications.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.adapter.NotificacionAdapter;
import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.model.Notificacion;
import ar.com.tellevex.radiolibertad.model.NotificacionManager;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.List;

public class NotificacionesActivity extends DrawerActivity implements NotificacionAdapter.OnEliminarNotificacionListener {

    private ListView mListView;

    private List<Notificacion> mNotificaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificaciones);
        initializeDrawer(R.id.notificaciones_layout, R.id.notificaciones_drawer_layout, false);
        initializeUi();
    }

    /**
     * Items without an action are ignored on tap. tryExecute gets this activity as context and
     * false as its second argument.
     */
    private AdapterView.OnItemClickListener onNotificacionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Notificacion item = (Notificacion)parent.getAdapter().getItem(position);
            if(item.hasAction()) {
                item.tryExecute(NotificacionesActivity.this, false);
            }
        }
    };

    private View.OnClickListener ultimosDiasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NotificacionesActivity.this, NotificacionesUltimosDiasActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Reloading on every resume picks up changes made while another screen, such as the one the
     * button opens, was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void initializeUi() {
        mListView = (ListView) findViewById(R.id.notificaciones_lv_notificaciones);
        mListView.setOnItemClickListener(onNotificacionItemClickListener);

        Button btUltimosDias = (Button)findViewById(R.id.notificaciones_bt_ultimos_dias);
        btUltimosDias.setOnClickListener(ultimosDiasClickListener);

        TextView tvHoy = (TextView)findViewById(R.id.notificaciones_tv_hoy);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, btUltimosDias);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN, tvHoy);
    }

    /**
     * Each reload builds a new NotificacionAdapter over a fresh list, replacing the old one.
     * mNotificaciones is assigned before the Runnable reads it. runOnUiThread runs the Runnable at
     * once when already on the UI thread and posts it otherwise.
     */
    private void updateAdapter() {
        NotificacionManager notificacionManager = new NotificacionManager(this);
        mNotificaciones = notificacionManager.getNotificaciones(true);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setAdapter(new NotificacionAdapter(NotificacionesActivity.this, mNotificaciones, NotificacionesActivity.this));
            }
        });
    }

    @Override
    public void onEliminarNotificacion() {
        updateAdapter();
    }

}
