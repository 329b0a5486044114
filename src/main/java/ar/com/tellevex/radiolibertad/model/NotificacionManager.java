/*
 * Keeps a history of notifications as JSON in a private app file and returns it as lists, either
 * filtered or sorted, for display. The queue is static, so all instances share it. The constructor
 * rebuilds it from the file, and so does every call to getNotificaciones, which the duplicate
 * check and the unread count also use. Add, remove and the mark-as-read methods write the queue
 * back at once through persistNotificaciones, so later reads see the file's contents rather than
 * what was only held in memory.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.helpers.AbstractClassSerialization;
import ar.com.tellevex.radiolibertad.helpers.DateHelper;
import ar.com.tellevex.radiolibertad.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Administra las notificaciones 
 */
public class NotificacionManager {
	
	private static final String FILENAME = "notifications.dat";
	private static final int MAX_QUEUE_ITEMS = 20;
	/**
	 * Window in days used by the recent-days filter and by the unread count; 5 days is 432,000,000
	 * ms, which still fits in an int.
	 */
	private static final int DAYS_TO_INCLUDE = 5;
	
	/**
	 * Ordered by Notificacion's natural ordering, so the head is the lowest element by compareTo.
	 */
	private static PriorityQueue<Notificacion> sNotificaciones;	
	private Context mContext;


	public NotificacionManager(Context ctx) {
		mContext = ctx;
		
		loadNotificaciones();
	}


	/**
	 * Inicializa la lista de notificaciones
	 */
	private void loadNotificaciones() {
				
		// Starts from an empty queue each time, so the file contents replace whatever was in
		// memory; a missing file leaves it empty.
		sNotificaciones = new PriorityQueue<Notificacion>();
		TypeToken<ArrayList<Notificacion>> tokenList = new TypeToken<ArrayList<Notificacion>>() {};
		 
		String strJson = null;
		
		FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(FILENAME);                

            // The bytes are decoded once they are all read, so no character is split between reads.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] input = new byte[1024];
            int size;
            while ((size = fis.read(input)) != -1) {
            	buffer.write(input, 0, size);
            }
            
            strJson = buffer.toString().trim();
            
            // persistNotificaciones builds the same Gson setup, so reading and writing use the
            // same adapter for Notificacion elements.
            Gson gson = new GsonBuilder().registerTypeAdapter(Notificacion.class, new AbstractClassSerialization<Notificacion>()).create();
    		ArrayList<Notificacion> notificacionesList = gson.fromJson(strJson, tokenList.getType());

    		// Agrego los elementos del ArrayList al PriorityQueue en orden inverso
    		Collections.reverse(notificacionesList);
    		
    		for (Notificacion notificacion : notificacionesList) {
    			
    			// Entries without a date are dropped, since the filters and the duplicate check
    			// rely on it.
    			if (notificacion.getFecha() == null)
					continue;
    			
				sNotificaciones.add(notificacion);
			}
        } catch (FileNotFoundException e) {
        } catch (JsonParseException ex) {
        	// An unparseable file is logged and deleted, so the next load starts from an empty
        	// history instead of failing again.
        	Log.d("JsonError", strJson);
        	eraseNotifications();
        } catch (IOException e) {
        	// Other read errors are only shown to the user, and the queue stays empty.
        	Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
        	if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {}
        }		
	}


	/**
	 * Elimina todo el historial de notificaciones
	 */
	private void eraseNotifications() {		
		try {
			mContext.deleteFile(FILENAME);
		} catch (Exception e) {}		
	}


	/***
	 * Obtiene las notificaciones de hoy o de los días anteriores recientes
	 * @param hoy true si son las notificaciones para el día actual o false si es para los días anteriores al actual
	 */
	public List<Notificacion> getNotificaciones(boolean hoy) {
			
		List<Notificacion> result = new ArrayList<Notificacion>();
		
		Date hoyDate = new Date();
		Date diasAtras = new Date();		
		diasAtras.setTime(hoyDate.getTime() - (1000 * 60 * 60 * 24 * DAYS_TO_INCLUDE));

		
		List<Notificacion> notificaciones = getNotificaciones();		
		for (Notificacion notificacion : notificaciones) {
			
			if (notificacion.getFecha() == null)
				continue;
			
			// Incluye las notificaciones de hoy
			if (hoy && DateHelper.isSameDay(hoyDate, notificacion.getFecha())) {
				result.add(notificacion);
			}
			
			// Incluye las notificaciones de los últimos X días anteriores a hoy
			else if (!hoy && !(DateHelper.isSameDay(hoyDate, notificacion.getFecha())) && notificacion.getFecha().before(hoyDate) && notificacion.getFecha().after(diasAtras)) {
				// Example at noon: a notification from three days ago passes; one from six days
				// ago is before the window start; one from later today fails the same-day test,
				// and one on a later day fails the before test.
				result.add(notificacion);
			}
		}
		
		return result;		
	}


	/**
	 * Obtiene todas las notificaciones ordenadas de forma descendente
	 */
	public List<Notificacion> getNotificaciones() {
		
		loadNotificaciones();
		
		// A PriorityQueue's array form is not sorted, so it is sorted ascending by compareTo and
		// then reversed to get descending order.
		Notificacion[] notificacionesArray = sNotificaciones.toArray(new Notificacion[sNotificaciones.size()]);
		Arrays.sort(notificacionesArray);
		
		ArrayList<Notificacion> list = new ArrayList<Notificacion>(Arrays.asList(notificacionesArray));
		Collections.reverse(list);
		
		return list;
	}


	public void addNotificacion(Notificacion notificacion) {
				
		if (sNotificaciones == null)
			sNotificaciones = new PriorityQueue<Notificacion>();
		
		// Duplicates are entries that compare equal by compareTo; this check also reloads the
		// queue from the file.
		if (isNotificacionAdded(notificacion))
			return;
		
		// At capacity the head is dropped to make room, so adding keeps the size at
		// MAX_QUEUE_ITEMS.
		if (sNotificaciones.size() == MAX_QUEUE_ITEMS)
			sNotificaciones.remove();
			
		sNotificaciones.add(notificacion);	
		
		persistNotificaciones();
		
		// When the context is the drawer activity, its unread counter is refreshed after the save.
		if (mContext instanceof DrawerActivity)
			((DrawerActivity) mContext).setNotificacionesNoLeidas(countNotificacionesSinLeer());
	}


	public void removeNotificacion(Notificacion notificacion) {
		
		if (sNotificaciones == null || !(isNotificacionAdded(notificacion)))
			return;
		
		Notificacion toDelete = null;
		for (Notificacion n : sNotificaciones) {
			
			// Matches on equal date and equal content rather than compareTo, and stops at the
			// first hit.
			if (n.getFecha() != null && n.getFecha().equals(notificacion.getFecha()) && n.getContenido().equals(notificacion.getContenido())) {
				toDelete = n;
				break;
			}
		}
		
		sNotificaciones.remove(toDelete);
		
		persistNotificaciones();
	}
	
	
	/**
	 * Guarda la lista actual de notificaciones en un archivo json para persistirlas
	 */
	public void persistNotificaciones() {
		
		TypeToken<ArrayList<Notificacion>> tokenList = new TypeToken<ArrayList<Notificacion>>() {};
		Gson gson = new GsonBuilder().registerTypeAdapter(Notificacion.class, new AbstractClassSerialization<Notificacion>()).create();
				
		FileOutputStream fos = null;
		
		try {
			String json = gson.toJson(sNotificaciones, tokenList.getType());
			Log.d("Json", json);
			
			File file = new File(FILENAME);
			if (file.exists())
				mContext.deleteFile(FILENAME);
			
			// MODE_PRIVATE replaces any previous contents; getBytes uses the platform default
			// charset.
			fos = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(json.getBytes());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ex) {}
		}
	}


	/**
	 * Cuenta la cantidad de notificaciones sin leer
	 */
	public int countNotificacionesSinLeer() {
		
		int contador = 0;
		
		Date hoy = new Date();
		Date mañana = new Date();
		// The cutoff is now plus DAYS_TO_INCLUDE days, so every unread past notification counts;
		// with 5, one dated four days ahead counts and one dated six days ahead does not.
		mañana.setTime(hoy.getTime() + (1000 * 60 * 60 * 24 * DAYS_TO_INCLUDE));		
		
		for (Notificacion notificacion : getNotificaciones()) {
			if (notificacion.getFecha() != null && notificacion.getFecha().before(mañana) && !notificacion.getLeida())
				contador++;
		}

		return contador;
	}


	/**
	 * Marca como leídas las notificaciones recibidas
	 */
	public void marcarComoLeidas(List<Notificacion> notificaciones) {
		
		// The given objects are marked directly, so the saved file reflects the change only for
		// objects in the current queue, such as those from the latest getNotificaciones call.
		if (sNotificaciones == null || sNotificaciones.size() == 0)
			return;
					
		for (Notificacion notificacion : notificaciones) {			
			notificacion.markAsLeida();			
		}
				
		persistNotificaciones();
	}


	/**
	 * Marca la notificación recibida como leída
	 * @param notificacion
	 */
	public void marcarComoLeida(Notificacion notificacion) {
		
		if (sNotificaciones == null || sNotificaciones.size() == 0)
			return;
					
		// getNotificaciones reloads the queue first, so the entry marked here belongs to the fresh
		// queue and the save that follows keeps the change.
		for (Notificacion current : getNotificaciones()) {			
            if (current.getFecha() != null) {			
		        if (current.compareTo(notificacion) == 0) {
		            current.markAsLeida();
		            break;
		        }
            }
		}
				
		persistNotificaciones();		
	}


	private boolean isNotificacionAdded(Notificacion notificacion) {
		
		if (sNotificaciones != null && sNotificaciones.size() != 0) {
            for (Notificacion current : getNotificaciones()) {			
				if (current.getFecha() != null && current.compareTo(notificacion) == 0)
					return true;
			}
		}
		
		return false;
	}
}
