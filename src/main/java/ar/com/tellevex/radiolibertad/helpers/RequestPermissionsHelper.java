package ar.com.tellevex.radiolibertad.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsHelper {

    /**
     * The request code of every request made here. The callers' onRequestPermissionsResult does
     * not check it.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 0;

    /**
     * Pregunta por permisos que la aplicación necesita que el usuario sea informado.
     * Si corresponde mostrar un rationale, se muestra un Snackbar con el mensaje antes de
     * pedir los permisos; si no, se piden directamente.
     * @param messageId el mensaje a mostrar en el rationale.
     * @param activity el Activity relacionado con la invocación a este método.
     * @param parent la vista relacionada con la invocación a este método.
     * @param args los permisos solicitados.
     * @return false en caso de que se deba ver un rationale; o al pedir los permisos al sistema.
     * En estos casos se debe cancelar la acción.
     */
    public static boolean askUserPermissionFor(final int messageId,
                                            final Activity activity,
                                            View parent,
                                            String... args) {
        // si no es el SDK 23 (es decir, versiones lollipop o anteriores) los permisos se otorgan al instalar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // determina que permisos pedir
        final List<String> authorize = new ArrayList<>();
        boolean rationale = false;
        for (int i = 0; i < args.length; i++) {
            if (activity.checkSelfPermission(args[i]) == PackageManager.PERMISSION_DENIED) {
                authorize.add(args[i]);
            }
            // Checked for every permission, granted or not. A single true is enough to show the
            // Snackbar.
            if (activity.shouldShowRequestPermissionRationale(args[i])) {
                rationale = true;
            }
        }
        // no tengo nada para pedir, los permisos ya se otorgaron con anterioridad
        if (authorize.size() == 0) {
            // Also reached with no arguments, since an empty list leaves nothing to ask for.
            return true;
        }
        // paso la lista a un arreglo simple
        final String[] authorizeArray = authorize.toArray(new String[authorize.size()]);
        // dos posibilidades, rationale o/a permisos
        if (rationale) {
            // The request is only made when the user taps OK. If the bar goes away without a tap,
            // nothing is requested, and this call has already returned false.
            Snackbar.make(parent, messageId, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.requestPermissions(authorizeArray, PERMISSIONS_REQUEST_CODE);
                }
            }).show();
        } else {
            activity.requestPermissions(authorizeArray, PERMISSIONS_REQUEST_CODE);
        }
        // The caller must cancel its action, because the outcome only arrives later through the
        // activity's permission callback.
        return false;
    }
}
