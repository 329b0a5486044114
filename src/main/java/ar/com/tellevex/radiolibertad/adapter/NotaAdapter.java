/*
 * Binds nota rows: title, topics, a date whose text and background colors come from the nota, and
 * a thumbnail downloaded in the background when the nota has an image. addNotas appends further
 * results and clear empties the list. Both refresh the list view through notifyDataSetChanged.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.List;

public class NotaAdapter extends BaseModelAdapter<Nota> {

    public NotaAdapter(Context context, List<Nota> objects) {

        super(context, objects, R.layout.nota_list_row);
    }

    @Override
    protected View buildView(View layout, Nota nota) {

        TextView tvNombre = (TextView) layout.findViewById(R.id.nota_row_tv_nombre);
        ImageView ivThumbnail = (ImageView) layout.findViewById(R.id.nota_row_iv_thumbnail);
        TextView tvTopics = (TextView) layout.findViewById(R.id.nota_row_tv_temas);
        ViewGroup fechaContainer = (ViewGroup) layout.findViewById(R.id.nota_row_ly_fecha);
        TextView tvFecha = (TextView) layout.findViewById(R.id.nota_row_tv_fecha);

        tvNombre.setText(nota.getTitulo());
        tvTopics.setText(nota.getTemasInteresString());
        tvFecha.setText(nota.getFechaString());
        // getFechaTextColor returns a color resource id, which ContextCompat resolves to a color.
        // The background call takes a resource id directly.
        tvFecha.setTextColor(ContextCompat.getColor(mContext, nota.getFechaTextColor()));
        fechaContainer.setBackgroundResource(nota.getFechaBackgroundColor());

        if(nota.hasImagen()) {

            new DownloadImageViewTask(mContext, ivThumbnail).execute(nota.getImagenThumbnailUri());
        }

        // setTypeface takes several views at once, so the title and the date share the bold face.
        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, tvNombre, tvFecha);
        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvTopics);

        return layout;
    }

    public void addNotas(List<Nota> notas) {

        // New notas go after the existing rows, and no duplicates are filtered out.
        // notifyDataSetChanged makes the list redraw with the added rows.
        mModelList.addAll(notas);
        notifyDataSetChanged();
    }

    public void clear() {

        mModelList.clear();
        notifyDataSetChanged();
    }
}
