/*
 * Drives the special-programmes screens end to end under Robolectric, against the backend that the
 * AppHost.Backend rule runs for each test. The openProgramme helper starts the list, waits for
 * both rows, checks their texts, clicks one row and returns the detail activity that the click
 * starts. Both tests build on it. The first logs in and toggles the follow button across two
 * detail instances to show that the state comes from the server, then opens the share and notes
 * screens. The second works without an account, then with the backend stopped.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.backend.BackendServer;

/** Special programmes list -> detail (follow, share) -> the programme's notes. */
@RunWith(RobolectricTestRunner.class)
public class ProgramasEspecialesTest {
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@Test
	public void listDetailFollowShareAndNotes() {
		// Logging in first matters: without an account the follow button opens the sign-up dialog
		// instead of toggling, as the second test shows.
		login("oyente@example.com", "secreto123");
		Activity detail = openProgramme(1);
		TextView nombre = detail.findViewById(R.id.programa_detalle_tv_nombre);
		assertEquals("Economía en Foco", nombre.getText().toString());
		assertEquals("Especial sobre precios, salarios y el bolsillo de todos los días.",
				((TextView) detail.findViewById(R.id.programa_detalle_tv_bajada)).getText().toString());
		Button follow = detail.findViewById(R.id.programa_detalle_bt_follow_other);
		String seguir = detail.getString(R.string.programas_detalle_follow);
		String dejar = detail.getString(R.string.programas_detalle_unfollow);
		// The label is filled in asynchronously, so the test waits for the follow label before
		// clicking rather than asserting it at once.
		waitUntil(() -> follow.getText().toString().equals(seguir));
		follow.performClick();
		waitUntil(() -> follow.getText().toString().equals(dejar));
		// the follow lives on the server: the detail opened again starts as followed
		Activity again = openProgramme(1);
		Button followAgain = again.findViewById(R.id.programa_detalle_bt_follow_other);
		waitUntil(() -> followAgain.getText().toString().equals(dejar));
		// Clicking again unfollows, so the test ends with the programme no longer followed.
		followAgain.performClick();
		waitUntil(() -> followAgain.getText().toString().equals(seguir));

		again.findViewById(R.id.programa_detalle_bt_share).performClick();
		Activity share = startNext(ShareActivity.class);
		assertEquals("Economía en Foco", ((TextView) share.findViewById(R.id.share_tv_titulo)).getText().toString());

		again.findViewById(R.id.programa_detalle_bt_audios).performClick();
		Activity notas = startNext(NotasProgramaActivity.class);
		ListView lv = notas.findViewById(R.id.notas_audio_lv_notas);
		// Waits for at least four texts to load. The list holds only this programme's notes, so a
		// title that belongs to the other programme must be absent.
		waitUntil(() -> texts(lv).size() >= 4);
		assertTrue(texts(lv).containsAll(Arrays.asList("Economía en Foco: el precio de la energía",
				"Economía en Foco: alquileres y vivienda")));
		assertFalse(texts(lv).contains("Historias de la Ciudad: el barrio del puerto"));
	}

	@Test
	public void followWithoutAccountAsksToSignUpAndAFailedListSaysSo() {
		// Position 0 with no login: the follow label shows at once, and the click opens the
		// sign-up dialog instead of calling the server.
		Activity detail = openProgramme(0);
		Button follow = detail.findViewById(R.id.programa_detalle_bt_follow_other);
		assertEquals(detail.getString(R.string.programas_detalle_follow), follow.getText().toString());
		follow.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.como_hago_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog click before startNext looks
		// for the login screen.
		shadowOf(Looper.getMainLooper()).idle();
		startNext(LoginActivity.class);

		// With the backend stopped the list load fails: the toast carries error_conexion_general
		// and the list never gets an adapter. The detail activity is used here only to resolve the
		// string.
		BackendServer.stop();
		ProgramasEspecialesActivity list = start(ProgramasEspecialesActivity.class, new Intent(app(), ProgramasEspecialesActivity.class));
		waitUntil(() -> detail.getString(R.string.error_conexion_general).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) list.findViewById(R.id.programas_especiales_lv_programas_especiales)).getAdapter());
	}

	private Activity openProgramme(int position) {
		Activity list = start(ProgramasEspecialesActivity.class, new Intent(app(), ProgramasEspecialesActivity.class));
		ListView lv = list.findViewById(R.id.programas_especiales_lv_programas_especiales);
		// Two child views means both programmes are rendered. texts(lv) then yields each row's
		// title followed by its summary, four strings in that order.
		waitUntil(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
		assertEquals(Arrays.asList("Historias de la Ciudad", "Un recorrido por los barrios, sus vecinos y su memoria.",
				"Economía en Foco", "Especial sobre precios, salarios y el bolsillo de todos los días."), texts(lv));
		// performItemClick passes the row view, position and id, as a real tap would, so the
		// list's listener opens that programme.
		lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
		return startNext(ProgramaEspecialDetalleActivity.class);
	}
}
