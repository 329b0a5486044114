/*
 * Holds one news note read from JSON, where Gson's @SerializedName ties each field to its key, and
 * exposes it through read-only getters. A note can pass between Android components as a
 * Parcelable, so the Parcel constructor and writeToParcel must handle the same fields in the same
 * order with matching read and write calls. Several getters derive display values: plain text from
 * the HTML summary, a 60-character teaser, colour resources chosen from the date label, and share
 * text built from the title and a service URL.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class Nota implements Parcelable, ICompartible {

    @SerializedName("Id")
    private UUID mId;
    @SerializedName("FechaHora")
    private Date mFechaHora;
    @SerializedName("Titulo")
    private String mTitulo;
    @SerializedName("AutorNotaNombreAutor")
    private String mAutorNotaNombreAutor;
    @SerializedName("ImagenThumbnailUri")
    private String mImagenThumbnailUri;
    @SerializedName("TemasInteresString")
    private String mTemasInteresString;
    @SerializedName("AudioUri")
    private String mAudioUri;
    @SerializedName("ImagenUri")
    private String mImagenUri;
    @SerializedName("AutorImagenThumbnailUri")
    private String mAutorImagenThumbnailUri;
    @SerializedName("ColumnistaId")
    private UUID mColumnistaId;
    @SerializedName("ProgramaId")
    private UUID mProgramaId;
    @SerializedName("AudioDurationString")
    private String mAudioDurationString;
    @SerializedName("FechaString")
    private String mFechaString;
    @SerializedName("FriendlyUrl")
    private String mFriendlyUrl;
    @SerializedName("Bajada")
    private String mBajada;

    public UUID getId() {
        return mId;
    }
    public Date getFechaHora(){
        return mFechaHora;
    }
    public String getTitulo(){
        return mTitulo;
    }
    public String getAutorNotaNombreAutor(){
        return mAutorNotaNombreAutor;
    }
    public String getImagenThumbnailUri(){
        return mImagenThumbnailUri;
    }
    public String getTemasInteresString(){
        return mTemasInteresString;
    }
    /**
     * True only when the image URI is non-null and not blank after trimming, so "  " counts as no
     * image.
     */
    public boolean hasImagen(){
        return mImagenUri != null && ! mImagenUri.trim().equals("");
    }
    public String getAudioUri(){
        return mAudioUri;
    }
    public String getImagenUri(){
        return mImagenUri;
    }
    public String getAutorImagenThumbnailUri(){
        return mAutorImagenThumbnailUri;
    }
    public String getAudioDurationString(){
        return mAudioDurationString;
    }
    public String getFechaString(){
        return mFechaString;
    }
    public String getFriendlyUrl(){
        return mFriendlyUrl;
    }
    /**
     * Renders the HTML summary with Html.fromHtml and keeps only its text, which drops the tags; a
     * null or empty summary gives "" so callers never get null.
     */
    public String getBajada(){
        return mBajada != null && ! mBajada.isEmpty() ? Html.fromHtml(mBajada).toString() : "";
    }

    public boolean hasAutorImagen(){
        return mAutorImagenThumbnailUri != null && ! mAutorImagenThumbnailUri.trim().equals("");
    }

    @Override
    public String getCompartirTitulo() {
        return mTitulo;
    }

    @Override
    public String getCompartirTexto(Context context) {
        // The share_nota format receives the title first and the URL second, so its placeholders
        // must follow that order.
        String url = ProxyHelper.createServiceUrl("Notas/Nota/" + mFriendlyUrl);
        return String.format(context.getString(R.string.share_nota), mTitulo, url);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering or retyping a field
     * on one side only would load values into the wrong fields.
     */
    protected Nota(Parcel in) {
        mId = UUID.fromString(in.readString());
        // The date travels as a serializable, so a null date survives the round trip.
        mFechaHora = (Date) in.readSerializable();
        mTitulo = in.readString();
        mAutorNotaNombreAutor = in.readString();
        mImagenThumbnailUri = in.readString();
        mTemasInteresString = in.readString();
        mAudioUri = in.readString();
        mImagenUri = in.readString();
        mAutorImagenThumbnailUri = in.readString();
        // Columnist and program ids travel as serializables, so a note without either can be
        // parcelled. writeToParcel calls toString on mId, which must be non-null.
        mColumnistaId = (UUID) in.readSerializable();
        mProgramaId = (UUID) in.readSerializable();
        mAudioDurationString = in.readString();
        mFechaString = in.readString();
        mFriendlyUrl = in.readString();
        mBajada = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId.toString());
        dest.writeSerializable(mFechaHora);
        dest.writeString(mTitulo);
        dest.writeString(mAutorNotaNombreAutor);
        dest.writeString(mImagenThumbnailUri);
        dest.writeString(mTemasInteresString);
        dest.writeString(mAudioUri);
        dest.writeString(mImagenUri);
        dest.writeString(mAutorImagenThumbnailUri);
        dest.writeSerializable(mColumnistaId);
        dest.writeSerializable(mProgramaId);
        dest.writeString(mAudioDurationString);
        dest.writeString(mFechaString);
        dest.writeString(mFriendlyUrl);
        dest.writeString(mBajada);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR when it rebuilds a Nota from a Parcel.
     */
    public static final Parcelable.Creator<Nota> CREATOR = new Parcelable.Creator<Nota>() {
        @Override
        public Nota createFromParcel(Parcel in) {
            return new Nota(in);
        }

        @Override
        public Nota[] newArray(int size) {
            return new Nota[size];
        }
    };

    /**
     * Builds a new Columnista on each call from the note's columnist id and author name, with an
     * empty third argument.
     */
    public ColumnistaBase getColumnista() {
        return new Columnista(mColumnistaId, mAutorNotaNombreAutor, "");
    }

    /**
     * Like getColumnista, pairs the program id with the author name, building a new object on each
     * call.
     */
    public Programa getPrograma(){
        return new Programa(mProgramaId, mAutorNotaNombreAutor);
    }

    /**
     * Returns a colour resource id, not a colour value. "HOY" and "AYER" get their own colours and
     * any other label falls to fecha_vieja; mFechaString must be non-null, or equals throws.
     */
    public int getFechaBackgroundColor() {
        if (mFechaString.equals("HOY"))
            return R.color.fecha_hoy;
        else if (mFechaString.equals("AYER"))
            return R.color.fecha_ayer;
        else
            return R.color.fecha_vieja;
    }

    /**
     * Pairs with getFechaBackgroundColor: white text on the HOY and AYER backgrounds, dark text on
     * every other label.
     */
    public int getFechaTextColor() {
        if (mFechaString.equals("HOY") || mFechaString.equals("AYER"))
            return android.R.color.white;
        else
            return R.color.text_dark;
    }

    /**
     * Cuts the plain summary to 60 characters and always appends the suffix. A 100-character
     * summary gives its first 60 plus " [Seguir leyendo]" (77 characters); a 40-character one is
     * kept whole; an empty summary gives only the suffix.
     */
    public String getBajadaResumen() {
        String bajada = getBajada();
        final int maxLength = 60;
        if (bajada.length() > maxLength)
            bajada = bajada.substring(0, maxLength);
        return bajada + " [Seguir leyendo]";
    }
}
