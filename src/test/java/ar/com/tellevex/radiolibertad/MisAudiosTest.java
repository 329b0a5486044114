/*
 * Exercises MisAudiosActivity's two note lists, favourites and "me gustan", and the player they
 * open, against the backend stub. Before each test the seeded listener logs in and follows one
 * topic through PreferenciasProxy, so "me gustan" holds the four SALUD notes; a test can follow
 * more topics before it starts the screen. List contents are read by building each adapter row and
 * taking its title. Every check waits, because the lists fill from asynchronous answers.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

/** Favourites and the notes matching the user's preferences, played in the player. */
@RunWith(RobolectricTestRunner.class)
public class MisAudiosTest {
	/**
	 * The titles in the order the "me gustan" list must show them.
	 */
	private static final List<String> SALUD = Arrays.asList("Campaña de vacunación de invierno",
			"Inés Álvarez: la ciencia detrás de las vacunas", "Salud mental en la adolescencia", "Prevención del dengue en verano");

	/** Logged in as the seeded listener, who follows the topic "Salud" as AgregarPreferenciasActivity does it. */
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@Before
	public void setUp() throws Exception {
		login("oyente@example.com", "secreto123");
		follow("9130c360-9543-4a91-a15c-5530dd952ae6");
	}

	private static void follow(String temaId) {
		// A one-element array lets the lambda set the flag that waitUntil polls.
		boolean[] followed = {false};
		new PreferenciasProxy(app()).agregarTemaInteres(UUID.fromString(temaId), response -> followed[0] = true, null);
		waitUntil(() -> followed[0]);
	}

	private static ListView list(Activity misAudios, int containerId) {
		// Both containers hold the same list layout, so the ListView is looked up inside the given
		// container.
		return misAudios.findViewById(containerId).findViewById(R.id.notas_audio_lv_notas);
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		// Footer rows are left out of the count; while there is no adapter the loop stops at once
		// and the list reads as empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nota_row_tv_nombre)).getText().toString());
		}
		return out;
	}

	private static void waitForTitles(ListView list, List<String> expected) {
		waitUntil(() -> list.getAdapter() != null && titles(list).equals(expected));
	}

	private static void waitForPlayer(Activity misAudios, String title) {
		TextView shown = misAudios.findViewById(R.id.player_tv_titulo_principal);
		// Both the visibility and the text must match, so a title left in a hidden player does not
		// pass.
		waitUntil(() -> shown.isShown() && shown.getText().toString().equals(title));
	}

	@Test
	public void listsStartWithPreferredNotesOpenAndHeadersToggle() {
		Activity misAudios = start(MisAudiosActivity.class, new Intent());
		View favoritos = misAudios.findViewById(R.id.mis_audios_ly_notas_favoritos);
		View meGustan = misAudios.findViewById(R.id.mis_audios_ly_notas_me_gustan);
		// By default only the "me gustan" list is open.
		assertFalse(favoritos.isShown());
		assertTrue(meGustan.isShown());
		waitForTitles(list(misAudios, R.id.mis_audios_ly_notas_me_gustan), SALUD);
		// The favourites list starts empty.
		waitForTitles(list(misAudios, R.id.mis_audios_ly_notas_favoritos), Arrays.asList());

		misAudios.findViewById(R.id.mis_audios_ly_favoritos).performClick();
		assertTrue(favoritos.isShown());
		assertFalse(meGustan.isShown());
		misAudios.findViewById(R.id.mis_audios_ly_me_gustan).performClick();
		assertFalse(favoritos.isShown());
		assertTrue(meGustan.isShown());

		// The ADD_TO_FAVORITOS extra opens the screen on the favourites list.
		Activity agregado = start(MisAudiosActivity.class, new Intent().putExtra(MisAudiosActivity.ADD_TO_FAVORITOS, true));
		assertTrue(agregado.findViewById(R.id.mis_audios_ly_notas_favoritos).isShown());
		assertFalse(agregado.findViewById(R.id.mis_audios_ly_notas_me_gustan).isShown());
	}

	/** With Economía and Política followed too, "me gustan" holds 14 notes: two pages. */
	@Test
	public void pickOpensThePlayerAndAFavouriteChangeRefreshesTheLists() {
		follow("5bbf1e22-2173-48e7-a6bf-df08c7d2d946");
		follow("c274a5ab-03dd-4320-a351-30bf60623053");
		Activity misAudios = start(MisAudiosActivity.class, new Intent());
		ListView meGustan = list(misAudios, R.id.mis_audios_ly_notas_me_gustan);
		ListView favoritos = list(misAudios, R.id.mis_audios_ly_notas_favoritos);
		// The first page holds 10 notes; pulling at the bottom loads the rest, 10 + 4 = 14.
		waitUntil(() -> titles(meGustan).size() == 10);
		List<String> firstPage = titles(meGustan);
		pullAtBottom(meGustan);
		waitUntil(() -> titles(meGustan).size() == 14);
		// The note sits on the second page, so its position is only known after the second load.
		int salud = titles(meGustan).indexOf("Salud mental en la adolescencia");
		meGustan.performItemClick(meGustan.getAdapter().getView(salud, null, meGustan), salud, salud);
		waitForPlayer(misAudios, "Salud mental en la adolescencia");

		TextView save = misAudios.findViewById(R.id.player_bt_save_other);
		assertEquals(misAudios.getString(R.string.player_favorito), save.getText().toString());
		save.performClick();
		// The button's label flips to the remove action once the note is a favourite.
		assertEquals(misAudios.getString(R.string.player_quitar_favorito), save.getText().toString());
		waitForTitles(favoritos, Arrays.asList("Salud mental en la adolescencia"));
		// the refreshed list starts again from its first page, and pages on again
		waitForTitles(meGustan, firstPage);
		// A second pull must still load the remaining 4 notes after the refresh.
		pullAtBottom(meGustan);
		waitUntil(() -> titles(meGustan).size() == 14);

		// Tapping again removes the favourite, which empties the favourites list and refreshes "me
		// gustan" back to its first page.
		save.performClick();
		waitForTitles(favoritos, Arrays.asList());
		waitForTitles(meGustan, firstPage);
	}

	@Test
	public void notaExtraSelectsThatNote() {
		// The "Nota" extra carries a note's id, and the screen opens that note in the player.
		Activity misAudios = start(MisAudiosActivity.class, new Intent().putExtra("Nota", "2596783d-84e9-4ebe-8560-754c1b2f3306"));
		waitForPlayer(misAudios, "Prevención del dengue en verano");
	}
}
