/*
 * Concrete columnist that Android can parcel; it adds the CREATOR and the share text on top of
 * ColumnistaBase.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;

import java.util.UUID;

public class Columnista extends ColumnistaBase implements Parcelable {
    public Columnista(UUID id, String apellido, String nombre) {
        super(id, apellido, nombre);
    }

    public Columnista(Parcel in) {
        super(in);
    }


    /**
     * Android needs CREATOR to rebuild the object. It calls the Parcel constructor, which reads
     * fields in the order that ColumnistaBase.writeToParcel wrote them.
     */
    public static final Creator<Columnista> CREATOR = new Creator<Columnista>() {
        @Override
        public Columnista createFromParcel(Parcel in) {
            return new Columnista(in);
        }

        @Override
        public Columnista[] newArray(int size) {
            return new Columnista[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getCompartirTexto(Context context) {
        return String.format(context.getString(R.string.share_columnista), getNombreCompleto(),
                ProxyHelper.createServiceUrl("Columnistas/Ficha/" + mFriendlyUrl));
    }
}
