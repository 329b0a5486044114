/*
 * Checks the share screen for each of the four shareable models. One item of each kind is fetched
 * from the backend through the app's own proxies and passed to ShareActivity under the
 * "compartible" extra. The title and the prefilled text, which ends in a link built on
 * backend.url, are then checked. Text is appended and the share button pressed, and the chooser
 * must wrap a text/plain ACTION_SEND whose text is the edited one.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import ar.com.tellevex.radiolibertad.model.Columnista;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.model.PersonaDestacada;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.ColumnistasBaseProxy;
import ar.com.tellevex.radiolibertad.proxy.NotasProxy;
import ar.com.tellevex.radiolibertad.proxy.ProgramasProxy;

/** The share screen for each kind of item the app shares (each builds its text its own way). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@Test
	public void showsTitleAndTextAndSendsTheEditedText() {
		// get(1) takes the second special programme.
		Programa programa = this.<List<Programa>>fetch(l -> new ProgramasProxy(app()).getProgramasEspeciales(l, null)).get(1);
		share(programa, "Economía en Foco",
				"Escuchá Economía en Foco en Radio Libertad: " + backend.url + "Programas/Ficha/economia-en-foco");
		// Asks for notes with an empty first argument and 0, then takes the first of the answer.
		Nota nota = this.<List<Nota>>fetch(l -> new NotasProxy(app()).get("", 0, l, null)).get(0);
		share(nota, "Debate en el Congreso por la nueva ley", "Debate en el Congreso por la nueva ley. "
				+ "Escuchala en Radio Libertad: " + backend.url + "Notas/Nota/debate-en-el-congreso-por-la-nueva-ley");
		Columnista columnista = this.<List<Columnista>>fetch(l -> new ColumnistasBaseProxy(app()).getColumnistas(l, null)).get(0);
		share(columnista, "José Pérez", "Seguí a José Pérez en Radio Libertad: " + backend.url + "Columnistas/Ficha/jose-perez");
		PersonaDestacada persona = this.<List<PersonaDestacada>>fetch(l -> new ColumnistasBaseProxy(app()).getPersonasDestacadas(l, null)).get(0);
		share(persona, "Raúl Sánchez", "Seguí a Raúl Sánchez en Radio Libertad: " + backend.url + "PersonasDestacadas/Ficha/raul-sanchez");
	}

	/** Opens the share screen as the detail screens do, checks it, edits the text and shares it. */
	private void share(Parcelable item, String title, String text) {
		// The extra key is written as a literal here, so it must keep matching ShareActivity's
		// constant.
		ShareActivity share = start(ShareActivity.class, new Intent(app(), ShareActivity.class).putExtra("compartible", item));
		assertEquals(title, ((TextView) share.findViewById(R.id.share_tv_titulo)).getText().toString());
		EditText editor = share.findViewById(R.id.share_et_text);
		assertEquals(text, editor.getText().toString());
		// Appending before pressing share proves that the editor's current text is sent, not the
		// prefilled one.
		editor.append(" ¡No te lo pierdas!");
		share.findViewById(R.id.share_bt_compartir).performClick();
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Compartir con", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The typed getParcelableExtra overload exists only from API 33.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(text + " ¡No te lo pierdas!", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** What the app's proxy answers from the backend. */
	private <T> T fetch(Consumer<Response.Listener<T>> call) {
		// The listener stores the answer and the wait polls for it; the callers pass null as the
		// error listener, so a failed request or a null answer only ends when waitUntil gives up.
		AtomicReference<T> answer = new AtomicReference<>();
		call.accept(answer::set);
		waitUntil(() -> answer.get() != null);
		return answer.get();
	}
}
