/*
 * Checks the latest-notes list screen against the stub backend: rows with their date labels,
 * colours and topics, paging by pulling at the bottom, toolbar search, empty pages, failures, and
 * opening with a "Nota" extra. open() starts the screen and waits until rows arrive or a toast
 * appears. count() and titles() read the adapter without its loading footer, and row() builds a
 * fresh row view to read its texts and name its colours by resource.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
	/**
	 * The Backend rule is applied around each test.
	 */
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	private static UltimoMomentoActivity open(Intent intent) {
		UltimoMomentoActivity activity = start(UltimoMomentoActivity.class, intent.setClass(app(), UltimoMomentoActivity.class));
		// Either outcome ends the wait, so a screen whose load fails still returns.
		waitUntil(() -> count(activity) > 0 || ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	private static ListView list(UltimoMomentoActivity activity) {
		return activity.findViewById(R.id.notas_audio_lv_notas);
	}

	private static int count(UltimoMomentoActivity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		// The loading footer is an adapter item, so footers are subtracted; a null adapter counts
		// as no notes yet.
		return adapter == null ? 0 : adapter.getCount() - list(activity).getFooterViewsCount();
	}

	private static List<String> titles(UltimoMomentoActivity activity) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count(activity); i++) {
			out.add(((Nota) list(activity).getItemAtPosition(i)).getTitulo());
		}
		return out;
	}

	/** The row as the list shows it: its date, date colours, title and topics. */
	private static String row(UltimoMomentoActivity activity, int position) {
		// Passing no convertView builds a fresh row, so rows outside the visible area can be read
		// too.
		View row = list(activity).getAdapter().getView(position, null, list(activity));
		TextView fecha = row.findViewById(R.id.nota_row_tv_fecha);
		int background = ((ColorDrawable) row.findViewById(R.id.nota_row_ly_fecha).getBackground()).getColor();
		return fecha.getText() + " " + colour(activity, background) + "/" + colour(activity, fecha.getCurrentTextColor()) + " "
				+ ((TextView) row.findViewById(R.id.nota_row_tv_nombre)).getText() + " [" + ((TextView) row.findViewById(R.id.nota_row_tv_temas)).getText() + "]";
	}

	private static String colour(UltimoMomentoActivity activity, int colour) {
		// The first resource whose colour equals the value gives its entry name, else the value
		// prints in hex; a fecha_hoy background with white text reads "fecha_hoy/white".
		int[] ids = {R.color.fecha_hoy, R.color.fecha_ayer, R.color.fecha_vieja, R.color.text_dark, android.R.color.white};
		for (int id : ids) {
			if (ContextCompat.getColor(activity, id) == colour) {
				return activity.getResources().getResourceEntryName(id);
			}
		}
		return Integer.toHexString(colour);
	}

	private static void search(UltimoMomentoActivity activity, String text) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// The search box appears only after the menu item is triggered, and the search runs on the
		// IME search action rather than on typing.
		toolbar.getMenu().performIdentifierAction(R.id.menu_item_search, 0);
		EditText box = activity.findViewById(R.id.fragment_notas_et_buscar);
		assertTrue(box.isShown());
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The list: the latest notes with their dates and topics, the next page at the bottom, the search. */
	@Test
	public void latestNotesPageAtTheBottomAndSearch() throws Exception {
		UltimoMomentoActivity activity = open(new Intent());
		// The first page holds 10 notes.
		assertEquals(10, count(activity));
		assertEquals("HOY fecha_hoy/white Debate en el Congreso por la nueva ley [Política]", row(activity, 0));
		assertEquals("AYER fecha_ayer/white Música en vivo desde el estudio [Cultura]", row(activity, 5));

		pullAtBottom(list(activity));
		// Pulling at the bottom loads the next 10.
		waitUntil(() -> count(activity) == 20);
		// Older notes show a numeric date in fecha_vieja with text_dark text, instead of a word
		// label.
		assertTrue(row(activity, 10).matches("\\d\\d/\\d\\d/\\d{4} fecha_vieja/text_dark Historias de la Ciudad: el barrio del puerto \\[Cultura\\]"));

		search(activity, "vacuna");
		// Only the matching titles remain, in this order, and the search box is hidden afterwards.
		waitUntil(() -> titles(activity).equals(Arrays.asList("Campaña de vacunación de invierno",
				"Inés Álvarez: la ciencia detrás de las vacunas")));
		assertFalse(activity.findViewById(R.id.fragment_notas_et_buscar).isShown());
	}

	/** Empty and failed answers: the end of the pages stops the loading, a search with no match and a failure tell so. */
	@Test
	public void emptyPagesNoMatchesAndFailures() throws Exception {
		UltimoMomentoActivity activity = open(new Intent());
		ListView list = list(activity);
		// Pages grow 10 → 20 → 25 → 25: each pull shows the footer at once and drops it when the
		// answer arrives, and the last page is empty.
		for (int expected : new int[] {20, 25, 25}) {
			pullAtBottom(list(activity));
			assertEquals(1, list.getFooterViewsCount());
			waitUntil(() -> list.getFooterViewsCount() == 0);
			assertEquals(expected, count(activity));
		}
		// An empty page shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		pullAtBottom(list(activity));
		// After the empty page, a pull no longer adds the footer, so loading has stopped.
		assertEquals(0, list.getFooterViewsCount());

		search(activity, "zzzz");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A search with no match shows this toast and leaves the list empty.
		assertEquals(activity.getString(R.string.notas_no_resultados), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(activity));

		// The port is bound and closed straight away, so the proxy URL points at a port with
		// nothing listening and the next request fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			ProxyHelper.Url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		search(activity, "vacuna");
		waitUntil(() -> activity.getString(R.string.error_notas_obtener).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opened from a notification with a "Nota" id, the screen selects that note and hands it to the player; once
	 * the user picks another, the next page leaves that one playing.
	 */
	@Test
	public void notaExtraSelectsThatNote() throws Exception {
		// The "Nota" extra selects that note, and the player shows its title.
		UltimoMomentoActivity activity = open(new Intent().putExtra("Nota", "c0bd92b4-9806-4944-af1c-39a895b25db2"));
		TextView playing = activity.findViewById(R.id.player_tv_titulo_principal);
		waitUntil(() -> playing.getText().toString().equals("Raúl Sánchez presenta su nueva novela"));
		ListView list = list(activity);
		// Picking row 0 replaces the selected note in the player.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals("Debate en el Congreso por la nueva ley", playing.getText().toString());
		pullAtBottom(list);
		waitUntil(() -> count(activity) == 20);
		// Loading the next page keeps the user's pick rather than reselecting the extra's note.
		assertEquals("Debate en el Congreso por la nueva ley", playing.getText().toString());

		// a note the backend no longer has leaves the list as it is
		UltimoMomentoActivity gone = open(new Intent().putExtra("Nota", UUID.randomUUID().toString()));
		// A random id matches no note; after 500 ms the list still holds just the first page of
		// 10.
		runFor(500);
		assertEquals(10, count(gone));
	}
}
