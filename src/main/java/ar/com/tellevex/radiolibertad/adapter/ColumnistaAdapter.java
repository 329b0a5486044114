/*
 * Binds each columnist row: name, profession, a thumbnail downloaded in the background when the
 * columnist has an image, and fonts. BaseModelAdapter supplies the row layout given to the
 * constructor and calls buildView for each row.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.List;

public class ColumnistaAdapter extends BaseModelAdapter<ColumnistaBase> {

    public ColumnistaAdapter(Context context, List<ColumnistaBase> objects) {

        super(context, objects, R.layout.columnista_list_row);
    }

    @Override
    protected View buildView(View layout, ColumnistaBase modelObject) {

        TextView tvNombre = (TextView) layout.findViewById(R.id.columnista_row_tv_nombre);
        ImageView ivThumbnail = (ImageView) layout.findViewById(R.id.columnista_row_iv_thumbnail);
        TextView tvProfesion = (TextView) layout.findViewById(R.id.columnista_row_tv_profesion);

        tvProfesion.setText(modelObject.getProfesion());
        tvNombre.setText(modelObject.getNombreCompleto());

        // Without an image no download starts, and the image view is left as it is.
        if(modelObject.hasImagen()) {

            // Each call to buildView starts a new download task for this row's thumbnail.
            new DownloadImageViewTask(mContext, ivThumbnail).execute(modelObject.getImagenThumbnailUri());
        }

        // The bold face goes on the name and the regular Carrois face on the profession, which
        // sets the two lines apart.
        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, tvNombre);
        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.CARROIS_GOTHIC_REGULAR, tvProfesion);

        return layout;
    }
}
