/*
 * Uploads one JPEG image as a multipart form field and turns the server's JSON reply into a
 * UsuarioOyente. execute takes three arguments in order: the target URL string, a
 * ByteArrayOutputStream holding the image bytes, and the file name to send. doInBackground builds
 * the multipart entity. multipost sends it with PUT and the session cookies from AuthManager, and
 * it reads the body through readStream. Gson then parses the body. onPostExecute calls exactly one
 * of the two listeners on the main thread.
 */
package ar.com.tellevex.radiolibertad.util;

import android.content.Context;
import android.os.AsyncTask;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequestHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

    public class UploadImageTask extends AsyncTask<Object, Void, UsuarioOyente> {

        private Response.Listener<UsuarioOyente> mResponseListener;
        private Response.ErrorListener mErrorListener;
        private Context mContext;

        public UploadImageTask(Context context, Response.Listener<UsuarioOyente> responseListener, Response.ErrorListener errorListener){
            mContext = context;
            mResponseListener = responseListener;
            mErrorListener = errorListener;
        }

        @Override
        protected UsuarioOyente doInBackground(Object... objects) {
            // These casts run before the try. A missing or wrongly typed argument therefore throws
            // out of doInBackground instead of ending in the error listener.
            String url = (String)objects[0];
            ByteArrayOutputStream imageBytes = (ByteArrayOutputStream)objects[1];
            String imageName = (String)objects[2];
            try {
                // The part is labelled image/jpeg whatever the bytes actually hold.
                ByteArrayBody byteArrayBody = new ByteArrayBody(imageBytes.toByteArray(), "image/jpeg", imageName);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("imagen", byteArrayBody);
                String jsonString = multipost(url, entity);
                Gson gson = new Gson();
                // If multipost returned null, fromJson yields null, and onPostExecute reports the
                // error.
                return gson.fromJson(jsonString, UsuarioOyente.class);
            } catch (Exception e) {
                // Log here is this package's splitting logger, not android.util.Log, so a null
                // exception message is logged as "null".
                Log.d("UPLOADIMAGETASK", e.getMessage());
                e.printStackTrace();
                // onPostExecute reports the error on the main thread.
                return null;
            }
        }

        /**
         * A null user means the upload failed, and only the error listener is told.
         */
        @Override
        protected void onPostExecute(UsuarioOyente usuarioOyente) {
            super.onPostExecute(usuarioOyente);
            if (usuarioOyente == null) {
                // A new VolleyError carries no message and no network response, so the listener
                // learns only that the upload failed.
                mErrorListener.onErrorResponse(new VolleyError());
                return;
            }
            mResponseListener.onResponse(usuarioOyente);
        }

        private String multipost(String urlString, MultipartEntity reqEntity) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 s and the connect timeout 15 s. Exceeding either throws,
                // and the catch below turns that into a null result.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("PUT");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("Connection", "Keep-Alive");


                conn.addRequestProperty("Content-length", reqEntity.getContentLength()+"");
                conn.setRequestProperty("ENCTYPE" ,"multipart/form-data");
                // The multipart Content-Type header comes from the entity, including the boundary
                // that separates the parts, so it matches the body written below.
                conn.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());

                Log.d("UPLOAGIMAGETAKS_CONTENTTYPE", reqEntity.getContentType().getValue());

                // add cookies to request
                conn.setRequestProperty("Cookie",
                        GsonRequestHelper.flatCookies(AuthManager.getAuthenticationCookieMap(mContext)));

                // All headers must be set before this point, because getOutputStream opens the
                // connection and HttpURLConnection rejects header changes after that.
                OutputStream os = conn.getOutputStream();
                reqEntity.writeTo(conn.getOutputStream());
                os.close();

                // The connection is already open here, so connect has no further effect. The
                // request is completed when the response code is read.
                conn.connect();
                // Only 200 counts as success. Any other status, including other 2xx codes, falls
                // through to return null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return readStream(conn.getInputStream());
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MULTIPOST", "multipart post error " + e + "(" + urlString + ")");
            } finally {
                // Runs whenever a connection was opened. On success it runs after readStream has
                // consumed the body, because the return value is computed before the finally
                // block.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        /**
         * Joins the lines without separators, using the platform default charset. A read error
         * returns null rather than the text read so far.
         */
        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }

    }
