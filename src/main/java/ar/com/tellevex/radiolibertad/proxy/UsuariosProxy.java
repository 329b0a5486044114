/*
 * Handles account calls under api/usuarios/: registration, sign-in by email, identity provider or
 * id, note toggles, profile updates and profile image uploads. Registration and sign-in pass a
 * CookiesResponseListener and no cookie map, while note and profile calls attach AuthManager's
 * cookie map. Image uploads do not go through enqueueRequest. They prepare the image on the
 * calling thread and hand url, data and file name to an UploadImageTask, which reports back
 * through the same listener types.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;
import android.graphics.Bitmap;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.request.CookiesResponseListener;
import ar.com.tellevex.radiolibertad.proxy.request.GsonPostRequest;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequest;
import ar.com.tellevex.radiolibertad.util.ImageManager;
import ar.com.tellevex.radiolibertad.util.UploadImageTask;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UsuariosProxy extends ProxyBase {
	public UsuariosProxy(Context context) {
		super(context);
	}

	/**
	 * The user object becomes the body of a GsonPostRequest to the base path itself.
	 */
	public void post(UsuarioOyente usuario, CookiesResponseListener<UsuarioOyente> listenerCookies, ErrorListener errorListener) {
		GsonPostRequest<UsuarioOyente> request = new GsonPostRequest<UsuarioOyente>(
				UsuarioOyente.class, ProxyHelper.createServiceUrl(this), usuario, listenerCookies, errorListener);
		
		request.setRetryPolicy(sNoRetryPolicy);
		
		enqueueRequest(request);
	}

	/**
	 * The identityProvider argument is sent under the key "IdentityProvider", and id under
	 * "IdentityProviderId".
	 */
	public void identity(String id, String identityProvider, CookiesResponseListener<UsuarioOyente> listenerCookies, ErrorListener errorListener) {
		Map<String,String> params = new HashMap<>();
		params.put("IdentityProviderId", id);
		params.put("IdentityProvider", identityProvider);
	
		// Unlike post, the fields travel as a params map on a GsonRequest with Method.POST, and no
		// cookie map is passed.
		enqueueRequest(new GsonRequest<UsuarioOyente>(UsuarioOyente.class, Method.POST, 
				ProxyHelper.createServiceUrl(this, "identity"), params, listenerCookies, errorListener));
	}

	/**
	 * Credentials go into the params map under the keys EMail and Password.
	 */
	public void login(String email, String clave, CookiesResponseListener<UsuarioOyente> listenerCookies, ErrorListener errorListener) {
		Map<String,String> params = new HashMap<>();
		params.put("EMail", email);
		params.put("Password", clave);
	
		enqueueRequest(new GsonRequest<UsuarioOyente>(UsuarioOyente.class, Method.POST, 
				ProxyHelper.createServiceUrl(this, "login"), params, listenerCookies, errorListener));
	}

	/**
	 * The id is written straight into the query string of the path as loginById?id={uuid}, and
	 * params is null.
	 */
	public void login(UUID id, CookiesResponseListener<UsuarioOyente> listenerCookies, ErrorListener errorListener) {
		enqueueRequest(new GsonRequest<UsuarioOyente>(UsuarioOyente.class, Method.POST, 
				ProxyHelper.createServiceUrl(this, String.format("loginById?id=%1$s", id)), null, listenerCookies, errorListener));
	}
	
	public void addNota(UUID notaId, Listener<Void> voidListener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<>(Void.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, String.format("addnota/%1$s", notaId)), null, cookies, voidListener, errorListener));
	}
	
	/**
	 * Adding and removing both use PUT. The path segment, addnota or removenota, chooses the
	 * action.
	 */
	public void removeNota(UUID notaId, Listener<Void> voidListener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<>(Void.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, String.format("removenota/%1$s", notaId)), null, cookies, voidListener, errorListener));
	}
	
	public void updateUsuario(UsuarioOyente user, Listener<Void> listenerVoid, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		// Only email and telefono are sent, read from the user object. No other field of
		// UsuarioOyente is part of this request.
		Map<String, String> params = new HashMap<>();
		params.put("email", user.getEMail());
		params.put("telefono", user.getTelefono());
		enqueueRequest(new GsonRequest<>(Void.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, "updateusuario/"), params, cookies, listenerVoid, errorListener));
	}
	
    /**
     * Both overloads post to saveImagen/. They differ only in the source: a file path here and an
     * in-memory Bitmap below.
     */
    public void saveImagen(String imagePath, Listener<UsuarioOyente> listener, ErrorListener errorListener) 
    {
        String url = ProxyHelper.createServiceUrl(this, "saveImagen/");
        uploadFile(url, imagePath, listener, errorListener);
    }

    public void saveImagen(Bitmap bitmap, Listener<UsuarioOyente> listener, ErrorListener errorListener) 
    {
        String url = ProxyHelper.createServiceUrl(this, "saveImagen/");
        uploadFile(url, bitmap, listener, errorListener);
    }
    
    public void uploadFile(String url, String imagePath, Listener<UsuarioOyente> listener, ErrorListener errorListener) 
    {
        // The task is created before the try but executed only after the image is ready, so any
        // failure skips it.
        UploadImageTask uploadImageTask = new UploadImageTask(mContext, listener, errorListener);
        
        try{
            File file = new File(imagePath);
            
            String fileName = file.getName();

            // Sends the file's own name, such as photo.jpg from a path ending in /photo.jpg, along
            // with whatever ImageManager.fixRotationAndCompress returns for the absolute path.
            uploadImageTask.execute(url, ImageManager.fixRotationAndCompress(file.getAbsolutePath()), fileName);
        }catch(Exception e){
            e.printStackTrace();
            // Any exception, such as one from reading or compressing the file, is reported
            // synchronously on the calling thread as an empty VolleyError. Callers therefore see
            // the failure only through errorListener.
            errorListener.onErrorResponse(new VolleyError());
        }
    }
    
    public void uploadFile(String url, Bitmap bitmap, Listener<UsuarioOyente> listener, ErrorListener errorListener) {
        UploadImageTask uploadImageTask = new UploadImageTask(mContext, listener, errorListener);
        
        try{
            ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 25 on the 0–100 scale, written fully into memory
            // before the upload starts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, imageBytes);

            // The current time serves as the file name
            Calendar c = Calendar.getInstance(); 
            c.setTime(new Date()); 
            // getTimeInMillis gives the current epoch milliseconds, so the name is a bare digit
            // string with no extension.
            String fileName = String.valueOf(c.getTimeInMillis());

            uploadImageTask.execute(url, imageBytes, fileName);
        }catch(Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError());
        }
    }

	@Override
	protected String getBaseUrl() {
		return "api/usuarios/";
	}
}
