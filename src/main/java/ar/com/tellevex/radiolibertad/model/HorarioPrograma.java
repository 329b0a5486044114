/*
 * Pairs one time slot with the program that airs in it. Both are mapped from JSON and carried
 * through a Parcel.
 */
package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HorarioPrograma implements Parcelable {
    @SerializedName("Horario")
    private Horario mHorario;

    @SerializedName("Programa")
    private Programa mPrograma;

    protected HorarioPrograma(Parcel in) {
        // Each read passes the class loader of its own type, so Parcel can find the matching
        // CREATOR from the class name stored by writeParcelable.
        mHorario = in.readParcelable(Horario.class.getClassLoader());
        mPrograma = in.readParcelable(Programa.class.getClassLoader());
    }

    public Horario getHorario() {
        return mHorario;
    }

    public Programa getPrograma() {
        return mPrograma;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The slot is written before the program, matching the read order. Either value may be
        // null.
        dest.writeParcelable(mHorario, flags);
        dest.writeParcelable(mPrograma, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HorarioPrograma> CREATOR = new Creator<HorarioPrograma>() {
        @Override
        public HorarioPrograma createFromParcel(Parcel in) {
            return new HorarioPrograma(in);
        }

        @Override
        public HorarioPrograma[] newArray(int size) {
            return new HorarioPrograma[size];
        }
    };
}
