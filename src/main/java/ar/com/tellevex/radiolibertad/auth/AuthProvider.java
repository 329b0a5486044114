/*
 * Base class for one login method: a subclass obtains an external identity, and this class then
 * asks the backend for the matching listener account, creates one if none exists, and persists the
 * result through AuthManager. The flow runs loginOrCreateAccountFor, then either loginSuccessful
 * or createNewUserAccount. On creation it may download the provider's picture and upload it before
 * reporting success. The backend and upload callbacks end in loginSuccessful or loginFailed, which
 * dismiss the progress dialog and notify the listener given to initialize.
 */
package ar.com.tellevex.radiolibertad.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.UsuariosProxy;
import ar.com.tellevex.radiolibertad.proxy.request.CookiesResponseListener;
import ar.com.tellevex.radiolibertad.util.DownloadImageListenerTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.Map;

public abstract class AuthProvider {

    protected Context mContext;
    private ProgressDialog mProgressDialog;
    private Map<String, String> mCookies;

    public void initialize(Context context, AuthEventListener authEventListener) {
        mContext = context;
        mAuthEventListener = authEventListener;
    }

    public void onActivityStart() {
    }

    public void onActivityStop() {
    }

    public abstract void bindButtonListener();

    public abstract void login();

    /**
     * Stored as epoch milliseconds under the subclass's getPrefName key, in the same preferences
     * file AuthManager uses, so each provider keeps its own expiration.
     */
    protected void saveExpirationDate(Date expirationDate) {
        putLong(getPrefName(), expirationDate.getTime());
    }

    public void handleOnActivityResult(int requestCode, int responseCode, Intent intent) {
        // AuthManager hands every activity result to every provider; this check limits each
        // provider to results for its own request code.
        if (requestCode == getRequestCode()) {
            onActivityResult(requestCode, responseCode, intent);
        }
    }

    protected abstract void onActivityResult(int requestCode, int responseCode, Intent intent);

    private void putLong(String tag, long value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(AuthManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(tag, value);
        editor.commit();
    }

    private long getLong(String tag, long defaultValue) {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(AuthManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getLong(tag, defaultValue);
    }

    private AuthEventListener mAuthEventListener;

    /**
     * accountCreated is true only on the account-creation path, and false when the backend already
     * knew the identity.
     */
    protected void loginSuccessful(UsuarioOyente usuarioOyente, Map<String, String> cookies, boolean accountCreated) {
        hideProgressDialog();
        mCookies = cookies;
        AuthManager.persistUsuario(usuarioOyente, cookies, mContext);
        if (mAuthEventListener != null) {
            mAuthEventListener.onAuthSuccess(usuarioOyente, accountCreated);
        }
    }

    protected void loginFailed(Exception ex) {
        hideProgressDialog();
        // Clearing the stored user makes isUserLogged false after any failure, even if an earlier
        // session was stored.
        AuthManager.clearUsuario(mContext);
        if (mAuthEventListener != null) {
            mAuthEventListener.onAuthFailed(ex);
        }
    }

    protected void loginOrCreateAccountFor(String authId, String type) {
        showProgressDialog();
        UsuariosProxy usuariosProxy = new UsuariosProxy(mContext);
        // A null user in a successful response means the backend has no account for this identity,
        // so one is created instead of failing.
        usuariosProxy.identity(authId, type, new CookiesResponseListener<UsuarioOyente>() {
            @Override
            public void onResponse(UsuarioOyente usuarioOyente, Map<String, String> cookiesMap) {
                if (usuarioOyente != null) {
                    loginSuccessful(usuarioOyente, cookiesMap, false);

                } else {
                    createNewUserAccount();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loginFailed(new Exception(volleyError.getMessage()));
            }
        });
    }

    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.login_please_wait), true);
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulling the field makes a second call harmless; both success and failure paths call
            // this.
            mProgressDialog = null;
        }
    }

    private void createNewUserAccount() {
        UsuarioOyente usuarioOyente = newUserAccountFromProvider();
        // Null when the provider's data could not be read, and the failure is already reported.
        if (usuarioOyente == null) return;
        UsuariosProxy usuariosProxy = new UsuariosProxy(mContext);
        usuariosProxy.post(usuarioOyente, new CookiesResponseListener<UsuarioOyente>() {
            @Override
            public void onResponse(UsuarioOyente usuarioOyente, Map<String, String> cookiesMap) {
                // Kept for the picture-upload callbacks, which receive no cookie map of their own.
                mCookies = cookiesMap;
                // Persisted before the picture step so that profilePictureUpdateError can read the
                // new account back from preferences.
                AuthManager.persistUsuario(usuarioOyente, cookiesMap, mContext);
                String imageUrl = getImageUrl(usuarioOyente);
                // Null means the provider has no picture, so the login completes at once with
                // accountCreated true.
                if (imageUrl != null) {
                    // The download runs in the background. Only a success listener is given, and
                    // it leads to the upload and then to loginSuccessful.
                    DownloadImageListenerTask downloadImageTask = new DownloadImageListenerTask(mContext, mDownloadCompleted);
                    downloadImageTask.execute(imageUrl);
                } else {
                    loginSuccessful(usuarioOyente, cookiesMap, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loginFailed(new Exception(volleyError.getMessage()));
            }
        });
    }

    protected abstract String getImageUrl(UsuarioOyente usuarioOyente);

    /**
     * May return null after reporting its own failure, which ends the creation flow.
     */
    protected abstract UsuarioOyente newUserAccountFromProvider();

    protected abstract String getPrefName();

    /**
     * Must differ between providers, because it is the only filter on activity results.
     */
    protected abstract int getRequestCode();

    private DownloadImageListenerTask.DownloadSuccessListener mDownloadCompleted = new DownloadImageListenerTask.DownloadSuccessListener() {
        @Override
        public void onSuccess(Bitmap bitmap) {
            // The downloaded bitmap is uploaded as the new account's picture; both outcomes
            // complete the login as a created account.
            new UsuariosProxy(mContext).saveImagen(bitmap, profilePictureUpdated, profilePictureUpdateError);
        }
    };

    /**
     * The account is created and stored without its picture, so the login goes on with it.
     */
    Response.ErrorListener profilePictureUpdateError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            loginSuccessful(AuthManager.retrieveUsuario(mContext), mCookies, true);
        }
    };

    private Response.Listener<UsuarioOyente> profilePictureUpdated = new Response.Listener<UsuarioOyente>() {
        @Override
        public void onResponse(UsuarioOyente usuarioOyente) {
            // The user returned by the server is persisted again, with the cookies saved when the
            // account was created.
            loginSuccessful(usuarioOyente, mCookies, true);
        }
    };
}
