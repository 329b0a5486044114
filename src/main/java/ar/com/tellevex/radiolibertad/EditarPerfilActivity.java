/*
 * Shows the stored user's profile: name, surname, thumbnail, phone, and the email only for
 * internal users. The photo button passes a camera and storage permission check and then opens one
 * chooser that merges gallery and camera apps. The camera writes to a fixed temp file in the
 * external cache. The result is turned into a file path, uploaded with UsuariosProxy.saveImagen,
 * and a successful response is stored and its thumbnail reloaded. Email and phone edits are sent
 * only in onDestroy, and mUsuarioOyente carries the edited user to the success listener that
 * stores it.
 */
package ar.com.tellevex.radiolibertad;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.helpers.RequestPermissionsHelper;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.UsuariosProxy;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditarPerfilActivity extends BaseActivity {

    /**
     * Matched in onActivityResult; results for any other code go to the superclass.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 0;
    /**
     * Name of the file in the external cache directory that the camera writes to; the same name is
     * reused, so each capture overwrites the previous one.
     */
    private static final String TEMP_IMAGE_NAME = "tempImage";

    /**
     * Set only in onDestroy to the edited user and read by successListener when the update
     * returns, so what gets stored is what was sent.
     */
    private UsuarioOyente mUsuarioOyente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_perfil);

        configureToolbar();

        initializeUi();
    }

    private void initializeUi() {

        // The stored user is read once to fill the screen; later changes are not reflected in
        // these views.
        UsuarioOyente usuarioOyente = AuthManager.retrieveUsuario(this);

        TextView tvNombre = (TextView) findViewById(R.id.editar_perfil_tv_nombre);
        tvNombre.setText(usuarioOyente.getNombre());

        TextView tvApellido = (TextView) findViewById(R.id.editar_perfil_tv_apellido);
        tvApellido.setText(usuarioOyente.getApellido());

        ImageView userThumbnail = (ImageView) findViewById(R.id.editar_perfil_user_thumbnail);
        // The thumbnail downloads in the background only when the user has an image; otherwise the
        // view is left untouched.
        if (usuarioOyente.hasImagen()) {
            DownloadImageViewTask task = new DownloadImageViewTask(this, userThumbnail);
            task.execute(usuarioOyente.getImagenThumbnailUri());
        }

        EditText etMail = (EditText) findViewById(R.id.editar_perfil_et_mail);
        if (usuarioOyente.isInternalUser()) etMail.setText(usuarioOyente.getEMail());

        EditText etTelefono = (EditText) findViewById(R.id.editar_perfil_et_telefono);
        if (usuarioOyente.getTelefono() != null) {
            etTelefono.setText(usuarioOyente.getTelefono());
        }

        Button btEditar = (Button) findViewById(R.id.editar_perfil_bt_editar);
        btEditar.setOnClickListener(editarFotoOnClickListener);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR,
                tvNombre, tvApellido, btEditar, etMail, etTelefono);
    }

    /**
     * Camera access and both storage permissions are requested together, because the chooser
     * offers camera capture into external storage as well as gallery reads.
     */
    private boolean canAccessCameraAndStorage() {
        return RequestPermissionsHelper.askUserPermissionFor(R.string.ask_camera_permission,
                this, findViewById(R.id.editar_perfil_main_layout),
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * requestCode is not checked, so any permission result on this screen opens the picker unless
     * some permission was denied. An empty grantResults array, which Android delivers when a
     * request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermission = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                hasPermission = false;
                break;
            }
        }
        if (hasPermission) {
            editarFoto();
        }
    }

    /**
     * Returns the same cache path on every call, so getPickImageIntent and getImageFromResult
     * agree on where the camera photo is. mkdirs creates the directory before the camera writes.
     */
    private static File getTempFile(Context context) {
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    /**
     * Adds one copy of intent for each activity that can handle it, each pinned to that activity's
     * package; a package with two matching activities yields two copies. Returns the same list it
     * was given.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    /**
     * Builds a single chooser that lists every gallery picker and camera app together, or returns
     * null when the device has none.
     */
    public static Intent getPickImageIntent(Context context) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The camera writes its photo to the temp file; getImageFromResult reads that file when
        // the result carries no gallery URI.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));

        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        // The last intent becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS. With two gallery apps and one camera, the camera intent is
        // removed as the target and the two gallery intents are listed first.
        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    "Pick image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    private void editarFoto() {
        // Nothing opens when no app picks or takes images.
        Intent pickImageIntent = getPickImageIntent(EditarPerfilActivity.this);
        if (pickImageIntent != null)
            startActivityForResult(pickImageIntent, SELECT_PICTURE_REQUEST_CODE);

    }

    /**
     * Returns "" unless resultCode is RESULT_OK. The camera is assumed when the result carries no
     * data URI, or when that URI contains the temp file path, and the temp file's path is returned.
     * Otherwise the gallery URI is used, and the file the media store holds for it is returned.
     */
    public static String getImageFromResult(Context context, int resultCode, Intent imageReturnIntent) {
        File imageFile = getTempFile(context);
        String selectedImagePath = "";
        if (resultCode == RESULT_OK) {
            Uri selectedImage;
            boolean isCamera = true;
            if (imageReturnIntent != null && imageReturnIntent.getData() != null) {
                // A data URI that contains the temp file path came back from the camera, not the
                // gallery.
                if (imageReturnIntent.getData().toString().contains(imageFile.toString())) {
                    isCamera = true;
                } else {
                    isCamera = false;
                }
            }
            if (isCamera) {     /** CAMERA **/
                selectedImage = Uri.fromFile(imageFile);
            } else {            /** ALBUM **/
                // The gallery branch casts context, so it works only when called with this
                // activity; the returned path is null when the media store has no row for the URI.
                return ((EditarPerfilActivity) context).getFilePathFromStorage(imageReturnIntent.getData());
            }

            selectedImagePath = selectedImage.getPath();
        }

        return selectedImagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
            // Cancelled picks are ignored. Only RESULT_OK leads to an upload, so
            // getImageFromResult never returns its empty default here.
            if (resultCode == RESULT_OK) {

                String selectedImagePath = getImageFromResult(this, resultCode, imageReturnIntent);

                UsuariosProxy proxy = new UsuariosProxy(this);
                // The upload result goes to the two listeners below; success refreshes both the
                // stored user and the thumbnail.
                proxy.saveImagen(selectedImagePath,
                                 saveImagenSuccessListener,
                                 saveImagenErrorListener);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        }
    }

    private Response.Listener<UsuarioOyente> saveImagenSuccessListener = new Response.Listener<UsuarioOyente>() {
        @Override
        public void onResponse(UsuarioOyente response) {
            // A null user counts as a failed upload and shows the same error text as the error
            // listener.
            if (response == null) {
                Toast.makeText(EditarPerfilActivity.this, R.string.error_subida_imagen,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(EditarPerfilActivity.this, R.string.editar_perfil_imagen_ok,
                    Toast.LENGTH_SHORT).show();

            // The returned user is stored only when a cookie map exists; without one the thumbnail
            // still refreshes, but the stored user keeps its old image.
            Map<String, String> cookieMap = AuthManager.getAuthenticationCookieMap(EditarPerfilActivity.this);
            if (cookieMap != null) {
                AuthManager.persistUsuario(response, cookieMap, EditarPerfilActivity.this);
            }
            ImageView userThumbnail = (ImageView) findViewById(R.id.editar_perfil_user_thumbnail);

            if (response.hasImagen()) {
                DownloadImageViewTask task = new DownloadImageViewTask(EditarPerfilActivity.this, userThumbnail);
                task.execute(response.getImagenThumbnailUri());
            }
        }
    };

    private Response.ErrorListener saveImagenErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The upload's errors carry no message of their own.
            Toast.makeText(EditarPerfilActivity.this, R.string.error_subida_imagen, Toast.LENGTH_LONG).show();
            error.printStackTrace();
        }
    };

    /**
     * True for URIs from the media documents provider, whose document ids take the form type:id.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private String getFilePathFromStorage(Uri uri) {
        String path = null;
        String[] projection = new String[] { MediaStore.Images.Media.DATA };
        // Media document URIs hold an id rather than a path, so the path is looked up in the
        // images table. Older versions and other URIs are queried directly for the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isMediaDocument(uri)) {
            Cursor cursor = null;
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id such as image:42 splits into image and 42, and only the part after the
            // colon is used as the _ID.
            String id = docId.split(":")[1];
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = new String[] { id };
            try {
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndex(projection[0]);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else {
            // Returns null when the query gives no cursor or no row.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(projection[0]);
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
        }
        return path;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Edits are sent only when the screen is destroyed. The stored user is reloaded and
        // compared with the two fields, and nothing is sent when hasChanged returns false.
        mUsuarioOyente = AuthManager.retrieveUsuario(this);

        EditText etMail = (EditText) findViewById(R.id.editar_perfil_et_mail);
        EditText etTelefono = (EditText) findViewById(R.id.editar_perfil_et_telefono);
        if (mUsuarioOyente.hasChanged(etMail.getText().toString(), etTelefono.getText().toString())) {
            mUsuarioOyente.setEMail(etMail.getText().toString());
            mUsuarioOyente.setTelefono(etTelefono.getText().toString());
            // The update runs after this activity is gone; successListener then stores
            // mUsuarioOyente with the current cookies.
            UsuariosProxy proxy = new UsuariosProxy(EditarPerfilActivity.this);
            proxy.updateUsuario(mUsuarioOyente, successListener, errorListener);
        }
    }

    private View.OnClickListener editarFotoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When the check returns false, the picker opens only from onRequestPermissionsResult,
            // once no permission comes back denied.
            if (canAccessCameraAndStorage()) {
                editarFoto();
            }
        }
    };

    private Response.Listener<Void> successListener = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void aVoid) {
            // This runs after onDestroy, so only the toast and the stored user show the result.
            Toast.makeText(EditarPerfilActivity.this, "Se han guardado correctamente los cambios",
                    Toast.LENGTH_SHORT).show();
            Map<String, String> cookieMap = AuthManager.getAuthenticationCookieMap(EditarPerfilActivity.this);
            if (cookieMap != null) {
                // mUsuarioOyente already holds the new email and phone, so the stored user now
                // matches what was sent; with no cookie map nothing is stored.
                AuthManager.persistUsuario(mUsuarioOyente, cookieMap, EditarPerfilActivity.this);
            }
        }
    };


    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The stored user is left as it was, so the edits are lost once this screen is gone.
            Toast.makeText(EditarPerfilActivity.this, "No se han guardado los cambios",
                    Toast.LENGTH_SHORT).show();
        }
    };
}
