/*
 * Time slot with a day number and start and end times, mapped from JSON and carried through a
 * Parcel.
 */
package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Horario implements Parcelable {
    @SerializedName("DiaSemana")
    private int mDiaSemana;

    /**
     * Gson parses this as a Date. Only the time part matters to the slot, but the whole Date is
     * kept.
     */
    @SerializedName("HoraInicio")
    private Date mHoraInicio;

    @SerializedName("HoraFin")
    private Date mHoraFin;

    /**
     * Dates travel as Serializable and are cast back to Date. Null dates round-trip as null.
     */
    protected Horario(Parcel in) {
        mDiaSemana = in.readInt();
        mHoraInicio = (Date) in.readSerializable();
        mHoraFin = (Date) in.readSerializable();
    }

    public int getDiaSemana() {
        return mDiaSemana;
    }

    public Date getHoraInicio() {
        return mHoraInicio;
    }

    public Date getHoraFin() {
        return mHoraFin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the day, then start, then end. The Parcel constructor reads in that same order,
        // so both must change together.
        dest.writeInt(mDiaSemana);
        dest.writeSerializable(mHoraInicio);
        dest.writeSerializable(mHoraFin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Horario> CREATOR = new Creator<Horario>() {
        @Override
        public Horario createFromParcel(Parcel in) {
            return new Horario(in);
        }

        @Override
        public Horario[] newArray(int size) {
            return new Horario[size];
        }
    };
}
