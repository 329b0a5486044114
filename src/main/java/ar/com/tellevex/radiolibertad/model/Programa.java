/*
 * Radio program model, filled from JSON using the annotated field names, passed between screens as
 * a Parcel and shareable through ICompartible. Besides its getters, it filters its schedule by
 * weekday and joins its hosts' names into one display line.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Representa un programa de radio.
 */
public class Programa implements Parcelable, ICompartible {
	
	@SerializedName("Id")
	private UUID mId;
	
	@SerializedName("Nombre")
	private String mNombre;
	
	@SerializedName("ImagenUri")
	private String mImagenUri;
	
	@SerializedName("ImagenThumbnailUri")
	private String mImagenThumbnailUri;
	
	@SerializedName("Conductores")
	private List<Conductor> mConductores;
	
	@SerializedName("HorarioEmision")
	private String mHorarioEmision;
	
	@SerializedName("FriendlyUrl")
	private String mFriendlyUrl;
	
	@SerializedName("EsEspecial")
	private boolean mEsEspecial;
	
	@SerializedName("Bajada")
	private String mBajada;
	
	@SerializedName("Horarios")
	private List<Horario> mHorarios;

	
	public UUID getId() {
		return mId;
	}

	public String getNombre() {
		return mNombre;
	}

	public String getImagenThumbnailUri() {
		return mImagenThumbnailUri;
	}	
	
	@Override
	public String getImagenUri() {
		return mImagenUri;
	}
	
	@Override
	public boolean hasImagen() {
		// Only the full image URI is checked, unlike Persona, which also requires a thumbnail.
		return (mImagenUri != null && !mImagenUri.trim().equals(""));
	}

	public List<Conductor> getConductores() {
		return mConductores;
	}
	
	public List<Horario> getHorarios() {
		return mHorarios;
	}
	
	public String getHorarioEmision() {
		return mHorarioEmision;
	}
	
	public String getBajada() {
		return mBajada;
	}
	
	public boolean esEspecial() {
		return mEsEspecial;
	}

	public Programa(UUID id, String nombre) {
		mId = id;
		mNombre = nombre;
	}

	
	// -------------- Métodos para Parcelable

	protected Programa(Parcel in) {

		// The read order mirrors writeToParcel field by field; mHorarios is not carried by the
		// parcel and stays unset here.
		mId = UUID.fromString(in.readString());
		mNombre = in.readString();
		mImagenThumbnailUri = in.readString();
		mImagenUri = in.readString();
		// The hosts are rebuilt through Conductor.CREATOR, matching the writeTypedList call.
		mConductores = in.createTypedArrayList(Conductor.CREATOR);
		mHorarioEmision = in.readString();
		mFriendlyUrl = in.readString();
		mBajada = in.readString();
		mEsEspecial = (in.readInt() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
        // mId must be non-null, since its text form is parsed back with UUID.fromString.
        out.writeString(mId.toString());
        out.writeString(mNombre);
        out.writeString(mImagenThumbnailUri);
        out.writeString(mImagenUri);
        out.writeTypedList(mConductores);
        out.writeString(mHorarioEmision);
        out.writeString(mFriendlyUrl);
        out.writeString(mBajada);
        // The boolean travels as an int: 1 for true, 0 for false.
        out.writeInt((mEsEspecial) ? 1 : 0);
	}

	/**
	 * Crea e implementa la interfaz Parcelable para que pueda ser tratado como
	 * un objeto único.
	 */
	public static final Parcelable.Creator<Programa> CREATOR = new Parcelable.Creator<Programa>() {

		@Override
		public Programa createFromParcel(Parcel in) {

			return new Programa(in);
		}

		@Override
		public Programa[] newArray(int size) {

			return new Programa[size];
		}
	};
	
	/**
	 * Obtiene los horarios que coincidan con el día de la semana recibido.
	 */
	public List<Horario> getHorariosForDay(int dayOfWeek) {
		
		List<Horario> list = new ArrayList<Horario>();
		
		// dayOfWeek is compared for equality with each Horario's getDiaSemana, so it must use the
		// same numbering; mHorarios must be set.
		for (Horario item : mHorarios) {
			if (item.getDiaSemana() == dayOfWeek)
				list.add(item);
		}
		
		return list;
	}
	
	@Override
	public String getCompartirTitulo() {
		
		return mNombre;
	}
	
	@Override
	public String getCompartirTexto(Context context) {
		
		// share_programa receives the program name and the service URL built from Programas/Ficha/
		// plus mFriendlyUrl.
		return String.format(context.getString(R.string.share_programa), mNombre, ProxyHelper.createServiceUrl("Programas/Ficha/" + mFriendlyUrl));
	}
	
	/**
	 * One host gives the name, two give A y B, three give A, B y C; zero or more than three give
	 * an empty string; mConductores must be non-null.
	 */
	public String getConductoresString() {
		
		// Arma el texto con los nombres de los conductores
		if (mConductores.size() == 1)
			return mConductores.get(0).getNombreCompleto();
		
		else if (mConductores.size() == 2)
			return String.format("%1$s y %2$s", mConductores.get(0).getNombreCompleto(), mConductores.get(1).getNombreCompleto());
		
		else if (mConductores.size() == 3)
			return String.format("%1$s, %2$s y %3$s", mConductores.get(0).getNombreCompleto(), mConductores.get(1).getNombreCompleto(), mConductores.get(2).getNombreCompleto());
		
		else
			return "";
	}
}
