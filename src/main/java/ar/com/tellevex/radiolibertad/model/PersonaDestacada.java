/*
 * Featured person built on ColumnistaBase, adding a Parcelable creator and a share text that links
 * to the person's page on the service.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;

import java.util.UUID;

public class PersonaDestacada extends ColumnistaBase implements Parcelable {
	
	public PersonaDestacada(UUID id, String nombre, String apellido) {
		super(id, nombre, apellido);
	}
	
	// -------------- Métodos para Parcelable
	
	public PersonaDestacada(Parcel in) {		
		// The superclass reads and writes every parcel field, so this class adds nothing to the
		// parcel layout.
		super(in);
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {		
		super.writeToParcel(out, flags);
	}
	
	/**
	 * Crea e implementa la interfaz Parcelable para que pueda ser tratado como un objeto único 
	 */
	public static final Parcelable.Creator<PersonaDestacada> CREATOR = new Parcelable.Creator<PersonaDestacada>() {
		
		@Override
		public PersonaDestacada createFromParcel(Parcel in) {
			
			return new PersonaDestacada(in);
		}
		
		@Override
		public PersonaDestacada[] newArray(int size) {
			
			return new PersonaDestacada[size];
		}
	};
	
	
	@Override
	public int describeContents() {	
		return 0;
	}
	
	
	@Override
	public String getCompartirTexto(Context context) {
		
		// share_columnista receives the full name and the service URL built from
		// PersonasDestacadas/Ficha/ plus the friendly URL.
		return String.format(context.getString(R.string.share_columnista), getNombreCompleto(), ProxyHelper.createServiceUrl("PersonasDestacadas/Ficha/" + mFriendlyUrl));
	}
}
