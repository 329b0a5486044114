/*
 * One day of the schedule: a day number and the programs on it with their times, mapped from JSON
 * and carried through a Parcel.
 */
package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiaHorario implements Parcelable {

    /**
     * Stored as the raw int from JSON; no conversion is done here.
     */
    @SerializedName("DayOfWeek")
    private int mDayOfWeek;

    @SerializedName("HorariosProgramas")
    private ArrayList<HorarioPrograma> mHorariosPrograma;

    /**
     * createTypedArrayList reads back the list that writeTypedList wrote, using
     * HorarioPrograma.CREATOR. A null list stays null.
     */
    protected DiaHorario(Parcel in) {
        mDayOfWeek = in.readInt();
        mHorariosPrograma = in.createTypedArrayList(HorarioPrograma.CREATOR);
    }

    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public ArrayList<HorarioPrograma> getHorariosProgramas() {
        return mHorariosPrograma;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int comes before the list, to match the read order of the Parcel constructor.
        dest.writeInt(mDayOfWeek);
        dest.writeTypedList(mHorariosPrograma);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiaHorario> CREATOR = new Creator<DiaHorario>() {
        @Override
        public DiaHorario createFromParcel(Parcel in) {
            return new DiaHorario(in);
        }

        @Override
        public DiaHorario[] newArray(int size) {
            return new DiaHorario[size];
        }
    };
}
