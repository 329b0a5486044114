/*
 * Drives TutorialActivity's three-page ViewPager: a welcome page, a body page that steps through
 * eight menu entries, and a final page. Each step is moved with the "siguiente" tap, with
 * synthetic swipes and drags, and the test then asserts the body's icon, subtitle, text,
 * highlighted menu entry and the active one of ten page dots. The arrays are indexed by step, so
 * the same index in ICONS, SUBTITLES, TEXTS and MENU describes one step. Every movement ends in
 * settle, which advances the main looper and draws frames, so the pager's scroll has come to rest
 * before anything is read.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The tutorial's pages, body steps and dots, moved by "siguiente" and by swipes. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	/**
	 * Ten dots: one for the welcome page, eight for the body's steps and one for the final page.
	 */
	private static final int[] DOTS = {R.id.tutorial_pagedot_01, R.id.tutorial_pagedot_02, R.id.tutorial_pagedot_03,
			R.id.tutorial_pagedot_04, R.id.tutorial_pagedot_05, R.id.tutorial_pagedot_06, R.id.tutorial_pagedot_07,
			R.id.tutorial_pagedot_08, R.id.tutorial_pagedot_09, R.id.tutorial_pagedot_10};
	private static final int[] MENU = {R.id.tutorial_ly_menu_01, R.id.tutorial_ly_menu_02, R.id.tutorial_ly_menu_03,
			R.id.tutorial_ly_menu_04, R.id.tutorial_ly_menu_05, R.id.tutorial_ly_menu_06, R.id.tutorial_ly_menu_07,
			R.id.tutorial_ly_menu_08};
	private static final int[] ICONS = {R.drawable.ic_tutorial_icon_01, R.drawable.ic_tutorial_icon_02,
			R.drawable.ic_tutorial_icon_03, R.drawable.ic_tutorial_icon_04, R.drawable.ic_tutorial_icon_05,
			R.drawable.ic_tutorial_icon_06, R.drawable.ic_tutorial_icon_07, R.drawable.ic_tutorial_icon_08};
	private static final String[] SUBTITLES = {"Escuchar la radio", "Último momento", "¿Quién lo dijo?", "Contacto",
			"Ingresar", "Mis preferencias", "Mis audios", "Notificaciones"};
	private static final int[] TEXTS = {R.string.tutorial_text_01, R.string.tutorial_text_02, R.string.tutorial_text_03,
			R.string.tutorial_text_04, R.string.tutorial_text_05, R.string.tutorial_text_06, R.string.tutorial_text_07,
			R.string.tutorial_text_08};

	private TutorialActivity mActivity;
	private ViewPager mPager;

	@Before
	public void setUp() {
		mActivity = start(TutorialActivity.class, new Intent(app(), TutorialActivity.class));
		mPager = mActivity.findViewById(R.id.tutorial_vp_pager);
	}

	@Test
	public void nextAndSwipesGoThroughEveryPage() {
		assertTrue(texts(page()).contains("Bienvenidos"));
		assertDot(0);
		tap(R.id.tutorial_tv_siguiente);
		// The pager stays on page 1 throughout the eight steps while the active dot runs from 1 to
		// 8.
		for (int step = 0; step < 8; step++) {
			assertEquals(1, mPager.getCurrentItem());
			assertStep(step);
			assertDot(step + 1);
			// even steps move on with "siguiente", odd ones with a swipe
			if (step % 2 == 0) {
				tap(R.id.tutorial_tv_siguiente);
			} else {
				swipe(true);
			}
		}
		assertEquals(2, mPager.getCurrentItem());
		assertTrue(texts(page()).contains("¡Listo!"));
		// The last dot belongs to the final page, and a tap on "siguiente" there closes the
		// activity.
		assertDot(9);
		tap(R.id.tutorial_tv_siguiente);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void swipesLeaveTheBodyOnlyAtItsEdgesAndSalirCloses() {
		swipe(true);
		assertEquals(1, mPager.getCurrentItem());
		swipe(false);
		assertEquals(0, mPager.getCurrentItem());
		assertDot(0);
		swipe(true);
		// After the swipe into the body at step 0, four forward swipes move through the body and
		// reach step 4.
		for (int step = 0; step < 4; step++) {
			swipe(true);
		}
		assertStep(4);
		// a tap that jitters a pixel and a vertical drag are no swipes
		float x = mPager.getWidth() / 2f, y = mPager.getHeight() / 2f;
		drag(x, y, x - 1, y, x - 1, y);
		drag(x, y, x, y + 40, x, y + 80, x, y + 80);
		assertStep(4);
		// back inside the body, not out of it
		swipe(false);
		assertEquals(1, mPager.getCurrentItem());
		assertStep(3);
		swipe(true);
		swipe(true);
		// Four forward swipes take the body from step 3 to step 7, its last.
		swipe(true);
		swipe(true);
		assertStep(7);
		// Only from the last step does a forward swipe leave the body for page 2.
		swipe(true);
		assertEquals(2, mPager.getCurrentItem());
		swipe(false);
		assertEquals(1, mPager.getCurrentItem());
		// Coming back from page 2 lands on the body's last step, not its first.
		assertStep(7);
		assertDot(8);
		tap(R.id.tutorial_tv_salir);
		assertTrue(mActivity.isFinishing());
	}

	/**
	 * On the body's first step a finger that starts back toward the welcome page and turns forward, past the blocked
	 * way, is taken back only: it ends on the welcome page, not beyond the body.
	 */
	@Test
	public void aDragTurningToTheBlockedWayIsTakenOnlyTheOpenWay() {
		swipe(true);
		float w = mPager.getWidth(), y = mPager.getHeight() / 2f;
		// The finger goes right to 0.7 of the width, which is backward, then left to 0.05, past
		// its start; only the backward movement counts.
		drag(w * 0.5f, y, w * 0.6f, y, w * 0.7f, y, w * 0.4f, y, w * 0.2f, y, w * 0.05f, y, w * 0.05f, y);
		assertEquals(0, mPager.getCurrentItem());
	}

	private void assertStep(int step) {
		View body = page();
		ImageView icon = body.findViewById(R.id.tutorial_iv_icon);
		assertTrue("icon of step " + step, same(icon.getDrawable(), ICONS[step]));
		assertEquals(SUBTITLES[step], ((TextView) body.findViewById(R.id.tutorial_tv_subtitle)).getText().toString());
		assertEquals(mActivity.getString(TEXTS[step]), ((TextView) body.findViewById(R.id.tutorial_tv_text)).getText().toString());
		for (int i = 0; i < 8; i++) {
			// Entries 0 to 3 use the orange drawables and 4 to 7 the blue ones; only the current
			// step's entry uses the selected variant.
			int expected = i == step ? (i < 4 ? R.drawable.drawer_orange_selected : R.drawable.drawer_blue_selected)
					: (i < 4 ? R.drawable.drawer_orange : R.drawable.drawer_blue);
			assertTrue("menu " + i + " at step " + step, same(body.findViewById(MENU[i]).getBackground(), expected));
		}
		TextView title = body.findViewById(R.id.tutorial_tv_title);
		// The title is visible only at steps 0 and 4, the first entry of each colour group.
		assertEquals(step == 0 || step == 4, title.getVisibility() == View.VISIBLE);
		if (step == 0 || step == 4) {
			assertEquals(step == 0 ? "Recorré la radio" : "Tu radio, a tu medida", title.getText().toString());
		}
	}

	private void assertDot(int active) {
		for (int i = 0; i < 10; i++) {
			assertTrue("dot " + i, same(mActivity.findViewById(DOTS[i]).getBackground(),
					i == active ? R.drawable.page_active : R.drawable.page_inactive));
		}
	}

	private boolean same(Drawable drawable, int resId) {
		// Drawables inflated from the same resource share one ConstantState, so identity
		// comparison tells which resource a background came from.
		return drawable.getConstantState() == ContextCompat.getDrawable(mActivity, resId).getConstantState();
	}

	/** The view of the page the pager shows. */
	private View page() {
		for (int i = 0; i < mPager.getChildCount(); i++) {
			View child = mPager.getChildAt(i);
			// The page on screen is the child whose left edge equals the pager's scroll offset; if
			// the scroll is not at rest, none matches and the assertion fails.
			if (child.getLeft() == mPager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("no page at " + mPager.getScrollX());
	}

	private void tap(int id) {
		mActivity.findViewById(id).performClick();
		settle();
	}

	/** A finger drawn across most of the pager: forward is right to left. */
	private void swipe(boolean forward) {
		float w = mPager.getWidth(), y = mPager.getHeight() / 2f;
		// Forward runs from 0.9 to 0.1 of the width, backward the other way, at mid height.
		float from = forward ? w * 0.9f : w * 0.1f, to = forward ? w * 0.1f : w * 0.9f;
		long t = SystemClock.uptimeMillis();
		mPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each a tenth of the way, then the lift at 220 ms.
			mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, y, 0));
		settle();
	}

	/** A finger down at the first point (x, y), moved through the next ones and lifted at the last. */
	private void drag(float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length / 2; i++) {
			// Pairs are taken in order: the first is the down, the last the up and the rest moves,
			// each 20 ms after the last; an odd trailing value is ignored.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length / 2 - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xy[2 * i], xy[2 * i + 1], 0));
		}
		settle();
	}

	/** Lets the pager's scroll come to rest, drawing the screen frame by frame as a device does. */
	private void settle() {
		View root = mActivity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty frames of 16 ms give the scroll about a second to settle; drawing each frame makes
		// the pager compute its next scroll position.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}
}
