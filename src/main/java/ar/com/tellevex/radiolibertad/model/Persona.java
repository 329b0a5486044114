/*
 * Abstract base for people with name, surname, email, phone and images. It is filled from JSON
 * using the annotated field names and passed between components as a Parcel. Subclasses extend the
 * parcel through these constructor and writeToParcel methods, so both must keep the same field
 * order.
 */
package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.Normalizer;
import java.util.UUID;

/**
 *  Superclase para representar cualquier persona que tenga al menos nombre y apellido
 */
public abstract class Persona implements Parcelable {
	
	@SerializedName("Id")
	protected UUID mId; 
	
	@SerializedName("Apellido")
	protected String mApellido;
	
	@SerializedName("Nombre")
	protected String mNombre;
	
	@SerializedName("EMail")
	protected String mEMail;
	
	@SerializedName("ImagenUri")
	protected String mImagenUri;
	
	@SerializedName("ImagenThumbnailUri")
	protected String mImagenThumbnailUri;
	
	@SerializedName("Telefono")
	protected String mTelefono;
	
	public UUID getId() {
		return mId;
	}
	
	public String getApellido() {
		return mApellido;
	}
	
	public String getNombre() {
		return mNombre;
	}
	
	
	public String getEMail() {
		return mEMail;
	}
	
	public String getImagenUri() {
		return mImagenUri;
	}
	
	public String getImagenThumbnailUri() {
		return mImagenThumbnailUri;
	}
	
	/**
	* Obtiene el nombre completo de la persona
	*/
	public String getNombreCompleto() {
		// Gives nombre, then a space, then apellido; a null part is printed as the text null.
		return String.format("%1$s %2$s", mNombre, mApellido);
	}
	
	public String getTelefono() {
		return mTelefono;
	}
			
	public boolean hasImagen() {
		// True only when both the image URI and the thumbnail URI are non-blank after trimming.
		return (mImagenUri != null && !mImagenUri.trim().equals("") && mImagenThumbnailUri != null && !mImagenThumbnailUri.trim().equals(""));
	}
	
	protected Persona() {
		
	}
	
	
	// -------------- Métodos para Parcelable
	
	protected Persona(Parcel in) {
		
		// The read order matches writeToParcel; the phone is not part of the parcel.
		mId = UUID.fromString(in.readString());
		mApellido = in.readString();
		mNombre = in.readString();
		mEMail = in.readString();
		mImagenUri = in.readString();
		mImagenThumbnailUri = in.readString();
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// mId must be set, since its text form is written here and parsed back with
		// UUID.fromString.
		out.writeString(mId.toString());
		out.writeString(mApellido);
		out.writeString(mNombre);
		out.writeString(mEMail);		
		out.writeString(mImagenUri);
		out.writeString(mImagenThumbnailUri);
	}
		
	public void setEMail(String mEMail) {
		this.mEMail = mEMail;
	}
	
	public void setApellido(String mApellido) {
		this.mApellido = mApellido;
	}
	
	public void setNombre(String mNombre) {
		this.mNombre = mNombre;
	}
	
	public void setImagenUri(String mImagenUri) {
		this.mImagenUri = mImagenUri;
	}
	
	public void setTelefono(String mTelefono) {
		this.mTelefono = mTelefono;
	}
	
	public boolean apellidoOrNombreContains(String query) {
		
		// Lower-cases the text, splits accented letters by NFD and then strips non-ASCII marks, so
		// Pérez becomes perez. The query is used as given, so it must already be lower-case and
		// unaccented to match, and both names must be non-null.
		String apellidoNorm = Normalizer.normalize(mApellido.toLowerCase(), Normalizer.Form.NFD);
		apellidoNorm = apellidoNorm.replaceAll("[^\\p{ASCII}]", "");
		
		String nombreNorm = Normalizer.normalize(mNombre.toLowerCase(), Normalizer.Form.NFD);
		nombreNorm = nombreNorm.replaceAll("[^\\p{ASCII}]", "");
		
		return nombreNorm.contains(query) || apellidoNorm.contains(query);
	}
}
