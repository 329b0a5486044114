/*
 * Tests the profile editing screen against the stub backend: choosing a gallery image or taking a
 * photo, which is uploaded straight away, an upload failure, and sending a changed e-mail and
 * phone when the screen is torn down. setUp registers a media store provider whose rows point at a
 * test image, plus gallery and camera activities the intents resolve to, so the screen can build
 * its chooser. answer() then hands a result back to the screen as a picker would and waits for the
 * toast that ends the upload.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import stubs.backend.BackendServer;

/** The profile screen, a new photo uploaded at once, e-mail and phone sent on leaving. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The permissions the edit button must request, in this order; the tests grant all three.
	 */
	private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** The device's media store: each image row's file is the gallery picture. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Any query gets one row holding the test image's absolute path, with selection ignored;
		 * the row has one value, so the projection must name exactly one column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[]{new File("stubs/media/nota-1.jpg").getAbsolutePath()});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes change nothing and report no rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Each intent gets a resolving activity, so the package manager finds a gallery and a
		// camera.
		installPicker(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "com.example.gallery");
		installPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
	}

	private static void installPicker(Intent intent, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Pick";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Delivers the picker's answer to the chooser the screen started, and waits for the upload's toast. */
	private static void answer(Activity perfil, ShadowActivity.IntentForResult chooser, Intent result) {
		// Reset first, so the wait below only ends on this upload's toast.
		ShadowToast.reset();
		// Robolectric delivers the result to the activity as the answer to the chooser it started.
		shadowOf(perfil).receiveResult(chooser.intent, Activity.RESULT_OK, result);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void pickedOrTakenPhotoIsUploadedAndShown() throws Exception {
		login("oyente@example.com", "secreto123");
		EditarPerfilActivity perfil = start(EditarPerfilActivity.class, new Intent());
		perfil.findViewById(R.id.editar_perfil_bt_editar).performClick();
		// The edit button asks for the three permissions; granting them and replaying the callback
		// with all results 0 (PERMISSION_GRANTED) lets it open the chooser.
		assertArrayEquals(CAMERA_AND_STORAGE, shadowOf(perfil).getLastRequestedPermission().requestedPermissions);
		shadowOf(app()).grantPermissions(CAMERA_AND_STORAGE);
		perfil.onRequestPermissionsResult(0, CAMERA_AND_STORAGE, new int[]{0, 0, 0});
		ShadowActivity.IntentForResult chooser = shadowOf(perfil).getNextStartedActivityForResult();
		// The camera intent is the chooser's main intent, and the gallery intent is its first
		// initial intent.
		Intent camera = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Intent gallery = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Intent.ACTION_PICK, gallery.getAction());

		ImageView thumbnail = perfil.findViewById(R.id.editar_perfil_user_thumbnail);
		Drawable before = thumbnail.getDrawable();
		// A result with data is the gallery answer; its content URI resolves through the provider
		// to the test image.
		answer(perfil, chooser, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
		assertEquals(perfil.getString(R.string.editar_perfil_imagen_ok), ShadowToast.getTextOfLatestToast());
		String galleryUri = AuthManager.retrieveUsuario(perfil).getImagenThumbnailUri();
		// After the upload, the stored user's thumbnail points at an uploaded path.
		assertTrue(galleryUri.contains("/uploads/"));
		waitUntil(() -> thumbnail.getDrawable() != before);

		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test image is placed at the path the camera intent named in EXTRA_OUTPUT before a
		// null result answers as the camera.
		Files.copy(new File("stubs/media/columnista-1.jpg").toPath(), new File(output.getPath()).toPath());
		Drawable shown = thumbnail.getDrawable();
		answer(perfil, chooser, null);
		assertEquals(perfil.getString(R.string.editar_perfil_imagen_ok), ShadowToast.getTextOfLatestToast());
		// A second upload gives the thumbnail a new URI.
		assertNotEquals(galleryUri, AuthManager.retrieveUsuario(perfil).getImagenThumbnailUri());
		waitUntil(() -> thumbnail.getDrawable() != shown);
	}

	@Test
	public void emailAndPhoneAreSentOnLeaving() {
		login("oyente@example.com", "secreto123");
		ActivityController<EditarPerfilActivity> controller = Robolectric.buildActivity(EditarPerfilActivity.class).setup();
		EditarPerfilActivity perfil = controller.get();
		// The fields load from the signed-in user.
		assertEquals("Laura", text(perfil, R.id.editar_perfil_tv_nombre));
		assertEquals("Domínguez", text(perfil, R.id.editar_perfil_tv_apellido));
		assertEquals("oyente@example.com", text(perfil, R.id.editar_perfil_et_mail));
		assertEquals("1155550000", text(perfil, R.id.editar_perfil_et_telefono));
		((EditText) perfil.findViewById(R.id.editar_perfil_et_mail)).setText("laura@example.com");
		((EditText) perfil.findViewById(R.id.editar_perfil_et_telefono)).setText("1166660000");
		// Tearing the screen down through pause, stop and destroy sends the edits, and a toast
		// marks the reply.
		controller.pause().stop().destroy();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		UsuarioOyente usuario = AuthManager.retrieveUsuario(perfil);
		assertEquals("laura@example.com", usuario.getEMail());
		assertEquals("1166660000", usuario.getTelefono());
		// Logging in with the new e-mail is then attempted.
		login("laura@example.com", "secreto123");
	}

	@Test
	public void uploadFailureShowsItsMessageAndUnchangedFieldsAreNotSent() throws Exception {
		login("oyente@example.com", "secreto123");
		// Permissions are granted before the screen is built, so the edit click goes straight to
		// the chooser.
		shadowOf(app()).grantPermissions(CAMERA_AND_STORAGE);
		ActivityController<EditarPerfilActivity> controller = Robolectric.buildActivity(EditarPerfilActivity.class).setup();
		EditarPerfilActivity perfil = controller.get();
		perfil.findViewById(R.id.editar_perfil_bt_editar).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(perfil).getNextStartedActivityForResult();
		// The test image goes to tempImage in the external cache directory before a null result
		// answers as the camera.
		Files.copy(new File("stubs/media/columnista-1.jpg").toPath(), new File(perfil.getExternalCacheDir(), "tempImage").toPath());
		// With the backend stopped, the upload fails.
		BackendServer.stop();
		answer(perfil, chooser, null);
		assertEquals(perfil.getString(R.string.error_subida_imagen), ShadowToast.getTextOfLatestToast());
		// The failed upload leaves the thumbnail URI empty.
		assertEquals("", AuthManager.retrieveUsuario(perfil).getImagenThumbnailUri());

		// With no field changed, destroying the screen must show no toast; the backend is
		// restarted from its data file first so the final login can run.
		ShadowToast.reset();
		controller.pause().stop().destroy();
		startBackend("stubs/data/backend.json");
		login("oyente@example.com", "secreto123");
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
