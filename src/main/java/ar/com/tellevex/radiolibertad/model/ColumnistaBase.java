/*
 * Abstract columnist: a Persona with social handles, topics, biography, profession and friendly
 * URL. Gson maps these by the serialized names, and Parcel carries them. The share title is the
 * full name, and subclasses supply the share text.
 */
package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public abstract class ColumnistaBase extends Persona implements Parcelable, ICompartible{

    @SerializedName("Facebook")
    private String mFacebook;

    @SerializedName("Twitter")
    private String mTwitter;

    @SerializedName("Temas")
    private String mTemas;

    @SerializedName("Biografia")
    private String mBiografia;

    @SerializedName("Profesion")
    private String mProfesion;

    /**
     * Protected so that Columnista can build its share URL from it.
     */
    @SerializedName("FriendlyUrl")
    protected String mFriendlyUrl;

    public String getFacebook() {
        return mFacebook;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public String getTemas() {
        return mTemas;
    }

    public String getBiografia() {
        return mBiografia;
    }

    /**
     * Sets only the inherited id and names. The other fields stay null until Gson or a Parcel
     * fills them.
     */
    public ColumnistaBase(UUID id, String apellido, String nombre) {
        this.mId = id;
        this.mApellido = apellido;
        this.mNombre = nombre;
    }

    public ColumnistaBase(Parcel in) {
        // Reads the Persona part first, then six strings in the same order writeToParcel writes
        // them. Changing either order breaks the round trip.
        super(in);
        mFacebook = in.readString();
        mTwitter = in.readString();
        mTemas = in.readString();
        mBiografia = in.readString();
        mProfesion = in.readString();
        mFriendlyUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Persona part first, to match the read order of the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(mFacebook);
        dest.writeString(mTwitter);
        dest.writeString(mTemas);
        dest.writeString(mBiografia);
        dest.writeString(mProfesion);
        dest.writeString(mFriendlyUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getCompartirTitulo() {
        return getNombreCompleto();
    }

    public String getProfesion() {
        return mProfesion;
    }
}
