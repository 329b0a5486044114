/*
 * Show host: a Persona plus Facebook and Twitter handles, mapped by Gson and carried through a
 * Parcel.
 */
package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Conductor extends Persona implements Parcelable {

    @SerializedName("Facebook")
    private String mFacebook;

    @SerializedName("Twitter")
    private String mTwitter;

    public String getFacebook() {
        return mFacebook;
    }

    public String getTwitter() {
        return mTwitter;
    }

    /**
     * Leaves both handles null so that Gson or other callers can fill them.
     */
    public Conductor() {
    }

    public Conductor(Parcel in) {
        // The Persona part is read first, then the two handles, in the order writeToParcel writes
        // them.
        super(in);
        mFacebook = in.readString();
        mTwitter = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFacebook);
        dest.writeString(mTwitter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs CREATOR to rebuild hosts from a Parcel, including inside typed lists and
     * arrays.
     */
    public static final Creator<Conductor> CREATOR = new Creator<Conductor>() {
        @Override
        public Conductor createFromParcel(Parcel in) {
            return new Conductor(in);
        }

        @Override
        public Conductor[] newArray(int size) {
            return new Conductor[size];
        }
    };
}
