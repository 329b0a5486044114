/*
 * Exercises the account-only preferences screens against the stub backend: reaching the hub from
 * the drawer, picking topic bubbles and removing topics from the list, and following columnists,
 * featured people and special programmes from their detail screens. The row helpers build each
 * adapter row afresh and find it by its visible text, so tests pick and remove items by name.
 * Items are followed in a detail screen started from the "available" list, and the followed list
 * is checked after its activity is paused and resumed.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The preferences hub, topics, and followed columnists, featured people and special programmes. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * The Backend rule is applied around each test.
	 */
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	/**
	 * Fills and submits the login form, then waits until the login screen finishes itself.
	 */
	private static void login(LoginActivity login) {
		((EditText) login.findViewById(R.id.login_et_email)).setText("oyente@example.com");
		((EditText) login.findViewById(R.id.login_et_password)).setText("secreto123");
		login.findViewById(R.id.login_bt_login).performClick();
		waitUntil(login::isFinishing);
	}

	private static View row(ListView list, int position) {
		// Builds the row anew from the adapter, without recycling, so any position can be read.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the given view in each row of the list. */
	private static List<String> names(ListView list, int textId) {
		List<String> out = new ArrayList<>();
		// A null adapter yields no names.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return out;
	}

	private static void pick(ListView list, int textId, String name) {
		// The name must be listed, since indexOf gives -1 otherwise; the position also serves as
		// the item id.
		int i = names(list, textId).indexOf(name);
		list.performItemClick(row(list, i), i, i);
	}

	private static void remove(ListView list, int textId, String name, int removeId) {
		// Clicks the row's own remove button, not the row itself.
		row(list, names(list, textId).indexOf(name)).findViewById(removeId).performClick();
	}

	private static void waitForNames(ListView list, int textId, String... expected) {
		// An adapter is required, so an empty expectation means loaded with zero rows, not merely
		// not loaded yet.
		waitUntil(() -> list.getAdapter() != null && names(list, textId).equals(Arrays.asList(expected)));
	}

	private static Activity openAvailable(Activity seguidos, int addId, Class<? extends Activity> cls) {
		seguidos.findViewById(addId).performClick();
		Activity available = startNext(cls);
		// The add button must ask for only the items not yet followed, through the
		// SOLO_DISPONIBLES extra.
		assertTrue(available.getIntent().getBooleanExtra("SOLO_DISPONIBLES", false));
		return available;
	}

	@Test
	public void preferencesNeedAnAccountAndOpenTheFiveScreens() {
		LoginActivity host = start(LoginActivity.class, new Intent());
		ListView menu = host.findViewById(R.id.drawer_lv_bottom);
		// Preferences picked from the drawer without an account lead to the login screen first.
		pick(menu, R.id.drawer_menu_item_tv_text, host.getString(R.string.menu_preferencias));
		login((LoginActivity) startNext(LoginActivity.class));

		// Once logged in, the same item opens the hub with the user's name and e-mail.
		pick(menu, R.id.drawer_menu_item_tv_text, host.getString(R.string.menu_preferencias));
		Activity prefs = startNext(MainPreferenciasActivity.class);
		assertEquals("Laura Domínguez", ((TextView) prefs.findViewById(R.id.main_preferencias_user_tv_nombre)).getText().toString());
		assertEquals("oyente@example.com", ((TextView) prefs.findViewById(R.id.main_preferencias_user_tv_email)).getText().toString());
		int[] buttons = {R.id.main_preferencias_bt_temas, R.id.main_preferencias_bt_columnistas, R.id.main_preferencias_bt_personas_destacadas,
				R.id.main_preferencias_bt_programas_especiales, R.id.main_preferencias_bt_cuenta};
		Class<?>[] screens = {EditarPreferenciasActivity.class, ColumnistasSeguidosActivity.class, PersonasDestacadasSeguidasActivity.class,
				ProgramasEspecialesSeguidosActivity.class, EditarPerfilActivity.class};
		// Each button must start its matching screen, in the same order; next() gives the class
		// name of the activity started.
		for (int i = 0; i < buttons.length; i++) {
			prefs.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next());
		}
	}

	@Test
	public void topicBubblesFollowAndTheListRemoves() {
		// The user is signed in before the topic screen starts.
		AppHost.login("oyente@example.com", "secreto123");
		Activity agregar = start(AgregarPreferenciasActivity.class,
				new Intent().putExtra(AgregarPreferenciasActivity.IS_NEW_USER, true));
		ViewGroup bubbles = agregar.findViewById(R.id.agregar_preferencias_ly_bubbles);
		View ver = agregar.findViewById(R.id.agregar_preferencias_bt_ver);
		// Six topic bubbles are offered, and the "ver" button stays hidden until one is chosen.
		waitUntil(() -> bubbles.getChildCount() == 6);
		assertEquals(Arrays.asList("Economía", "Política", "Deportes", "Cultura", "Educación", "Salud"), texts(bubbles));
		assertFalse(ver.isShown());
		bubbles.getChildAt(0).performClick();
		waitUntil(ver::isShown);
		// Once all six are chosen, the screen finishes by itself.
		for (int i = 1; i < 6; i++) {
			bubbles.getChildAt(i).performClick();
		}
		waitUntil(agregar::isFinishing);

		// The topic list then opens with all six, in bubble order.
		Activity editar = startNext(EditarPreferenciasActivity.class);
		ListView temas = editar.findViewById(R.id.editar_preferencias_lv_preferencias);
		waitForNames(temas, R.id.preferencia_row_tv_nombre, "Economía", "Política", "Deportes", "Cultura", "Educación", "Salud");
		// Removing one topic drops only that row.
		remove(temas, R.id.preferencia_row_tv_nombre, "Política", R.id.preferencia_row_bt_remove);
		waitForNames(temas, R.id.preferencia_row_tv_nombre, "Economía", "Deportes", "Cultura", "Educación", "Salud");

		// Adding again offers only the removed topic, and the "ver" button is shown at once here.
		editar.findViewById(R.id.editar_preferencias_bt_add).performClick();
		Activity again = startNext(AgregarPreferenciasActivity.class);
		ViewGroup left = again.findViewById(R.id.agregar_preferencias_ly_bubbles);
		waitUntil(() -> left.getChildCount() == 1);
		assertEquals(Arrays.asList("Política"), texts(left));
		assertTrue(again.findViewById(R.id.agregar_preferencias_bt_ver).isShown());
	}

	@Test
	public void columnistFollowedFromTheDetailIsListedAndRemoved() {
		AppHost.login("oyente@example.com", "secreto123");
		// Built through a controller so the screen can be paused and resumed after the follow.
		ActivityController<ColumnistasSeguidosActivity> controller = Robolectric.buildActivity(ColumnistasSeguidosActivity.class).setup();
		Activity seguidos = controller.get();
		ListView lista = seguidos.findViewById(R.id.columnistas_seguidos_lv_columnistas);
		int nombre = R.id.columnista_seguido_row_tv_nombre;
		assertEquals("Sumar columnistas", ((Button) seguidos.findViewById(R.id.columnistas_seguidos_bt_add)).getText().toString());
		// No columnist is followed at first.
		waitForNames(lista, nombre);

		Activity disponibles = openAvailable(seguidos, R.id.columnistas_seguidos_bt_add, ColumnistasActivity.class);
		ListView columnistas = disponibles.findViewById(R.id.columnistas_lv_columnistas);
		waitForNames(columnistas, R.id.columnista_row_tv_nombre, "José Pérez", "Ángela Núñez", "Martín Gómez", "Lucía Fernández");
		pick(columnistas, R.id.columnista_row_tv_nombre, "Ángela Núñez");
		Activity detalle = startNext(ColumnistaBaseDetalleActivity.class);
		TextView follow = detalle.findViewById(R.id.columnista_detalle_bt_follow_other);
		// The detail's label loads asynchronously; "Seguir" means not yet followed, and one tap
		// turns it to "Dejar de seguir".
		waitUntil(() -> follow.getText().toString().equals("Seguir"));
		follow.performClick();
		waitUntil(() -> follow.getText().toString().equals("Dejar de seguir"));

		// After pause and resume, the followed list has the new columnist and the available list
		// no longer does.
		controller.pause().resume();
		waitForNames(lista, nombre, "Ángela Núñez");
		ListView quedan = openAvailable(seguidos, R.id.columnistas_seguidos_bt_add, ColumnistasActivity.class).findViewById(R.id.columnistas_lv_columnistas);
		waitForNames(quedan, R.id.columnista_row_tv_nombre, "José Pérez", "Martín Gómez", "Lucía Fernández");

		// Removing the columnist empties the followed list again.
		remove(lista, nombre, "Ángela Núñez", R.id.columnista_seguido_row_bt_remove);
		waitForNames(lista, nombre);
	}

	@Test
	public void featuredPeopleAndSpecialProgrammesFollowedFromTheDetailAreListedAndRemoved() {
		AppHost.login("oyente@example.com", "secreto123");
		ActivityController<PersonasDestacadasSeguidasActivity> personas = Robolectric.buildActivity(PersonasDestacadasSeguidasActivity.class).setup();
		// Featured people use the columnist screens' view ids and the same detail activity.
		ListView seguidas = personas.get().findViewById(R.id.columnistas_seguidos_lv_columnistas);
		int nombre = R.id.columnista_seguido_row_tv_nombre;
		waitForNames(seguidas, nombre);
		ListView disponibles = openAvailable(personas.get(), R.id.columnistas_seguidos_bt_add, PersonasDestacadasActivity.class)
				.findViewById(R.id.columnistas_lv_columnistas);
		waitForNames(disponibles, R.id.columnista_row_tv_nombre, "Raúl Sánchez", "Inés Álvarez", "Tomás Ibáñez");
		pick(disponibles, R.id.columnista_row_tv_nombre, "Inés Álvarez");
		TextView follow = startNext(ColumnistaBaseDetalleActivity.class).findViewById(R.id.columnista_detalle_bt_follow_other);
		waitUntil(() -> follow.getText().toString().equals("Seguir"));
		follow.performClick();
		waitUntil(() -> follow.getText().toString().equals("Dejar de seguir"));
		personas.pause().resume();
		waitForNames(seguidas, nombre, "Inés Álvarez");
		remove(seguidas, nombre, "Inés Álvarez", R.id.columnista_seguido_row_bt_remove);
		waitForNames(seguidas, nombre);

		// Special programmes follow the same flow, with their own ids, detail activity and button
		// labels.
		ActivityController<ProgramasEspecialesSeguidosActivity> programas = Robolectric.buildActivity(ProgramasEspecialesSeguidosActivity.class).setup();
		ListView seguidos = programas.get().findViewById(R.id.programas_seguidos_lv_programas);
		int programa = R.id.programa_seguido_row_tv_nombre;
		waitForNames(seguidos, programa);
		ListView especiales = openAvailable(programas.get(), R.id.programas_seguidos_bt_add, ProgramasEspecialesActivity.class)
				.findViewById(R.id.programas_especiales_lv_programas_especiales);
		waitForNames(especiales, R.id.programa_row_tv_nombre, "Historias de la Ciudad", "Economía en Foco");
		pick(especiales, R.id.programa_row_tv_nombre, "Economía en Foco");
		TextView followPrograma = startNext(ProgramaEspecialDetalleActivity.class).findViewById(R.id.programa_detalle_bt_follow_other);
		waitUntil(() -> followPrograma.getText().toString().equals("Seguir programa"));
		followPrograma.performClick();
		waitUntil(() -> followPrograma.getText().toString().equals("Dejar de seguir el programa"));
		programas.pause().resume();
		waitForNames(seguidos, programa, "Economía en Foco");
		remove(seguidos, programa, "Economía en Foco", R.id.programa_seguido_row_bt_remove);
		waitForNames(seguidos, programa);
	}
}
