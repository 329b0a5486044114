/*
 * Lists notifications, each with a remove button. A click deletes the notification through
 * NotificacionManager and then tells the listener given to the constructor. getView marks each
 * notification as read when its row is built, so showing a notification counts as reading it.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.Notificacion;
import ar.com.tellevex.radiolibertad.model.NotificacionManager;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.List;

public class NotificacionAdapter extends BaseModelAdapter<Notificacion> {

    public interface OnEliminarNotificacionListener {

        public void onEliminarNotificacion();
    }

    /**
     * Supplied by the caller in the constructor, rather than cast from the context.
     */
    private final OnEliminarNotificacionListener mListener;

    public NotificacionAdapter(Context context, List<Notificacion> objects, OnEliminarNotificacionListener listener) {

        super(context, objects, R.layout.notificacion_list_row);

        mListener = listener;
    }

    @Override
    protected View buildView(View layout, final Notificacion notificacion) {

        TextView tvContenido = (TextView) layout.findViewById(R.id.notificacion_row_tv_contenido);
        tvContenido.setText(notificacion.getContenido());

        ImageView ivRemove = (ImageView) layout.findViewById(R.id.notificacion_row_bt_remove);
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NotificacionManager manager = new NotificacionManager(mContext);
                // The removal completes before the listener is called, so the host can reload
                // straight away. This adapter's own list is not changed here.
                manager.removeNotificacion(notificacion);

                mListener.onEliminarNotificacion();
            }
        });

        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvContenido);

        return layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base class builds the row first, then the notification at this position is marked as
        // read. This happens every time the row is requested, including when it is scrolled back
        // into view.
        View layout = super.getView(position, convertView, parent);

        NotificacionManager manager = new NotificacionManager(mContext);
        manager.marcarComoLeida(mModelList.get(position));

        return layout;
    }
}
