/*
 * Binds program rows: name, the bajada text, a thumbnail downloaded in the background when the
 * program has an image, and the fonts. BaseModelAdapter supplies the row layout and calls
 * buildView for each row.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.List;

public class ProgramaAdapter extends BaseModelAdapter<Programa> {

    public ProgramaAdapter(Context context, List<Programa> objects) {

        super(context, objects, R.layout.programa_list_row);
    }

    @Override
    protected View buildView(View layout, Programa programa) {

        TextView tvNombre = (TextView) layout.findViewById(R.id.programa_row_tv_nombre);
        ImageView ivThumbnail = (ImageView) layout.findViewById(R.id.programa_row_iv_thumbnail);
        TextView tvBajada= (TextView) layout.findViewById(R.id.programa_row_tv_bajada);

        tvBajada.setText(programa.getBajada());
        tvNombre.setText(programa.getNombre());

        // Without an image no download starts, and the image view keeps whatever it already shows.
        if(programa.hasImagen()) {

            // Each bind starts its own download task for this program's thumbnail URI.
            new DownloadImageViewTask(mContext, ivThumbnail).execute(programa.getImagenThumbnailUri());
        }

        // The bold face goes on the name and the Carrois face on the bajada, so the two lines look
        // different.
        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, tvNombre);
        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.CARROIS_GOTHIC_REGULAR, tvBajada);

        return layout;
    }
}
