/*
 * Callback pair through which an AuthProvider reports a finished login, successful or failed.
 */
package ar.com.tellevex.radiolibertad.auth;

import ar.com.tellevex.radiolibertad.model.UsuarioOyente;

public interface AuthEventListener {

    public void onAuthSuccess(UsuarioOyente usuarioOyente, boolean created);

    public void onAuthFailed(Exception ex);

}
