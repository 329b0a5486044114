package ar.com.tellevex.radiolibertad.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ar.com.tellevex.radiolibertad.ContactoActivity;
import ar.com.tellevex.radiolibertad.EditarPerfilActivity;
import ar.com.tellevex.radiolibertad.LoginActivity;
import ar.com.tellevex.radiolibertad.MainPreferenciasActivity;
import ar.com.tellevex.radiolibertad.MisAudiosActivity;
import ar.com.tellevex.radiolibertad.NotificacionesActivity;
import ar.com.tellevex.radiolibertad.QuienLoDijoActivity;
import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.RadioActivity;
import ar.com.tellevex.radiolibertad.UltimoMomentoActivity;
import ar.com.tellevex.radiolibertad.adapter.DrawerMenuItemAdapter;
import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.NotificacionManager;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.ui.DrawerMenuItem;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Esta clase deberia ser utilizada como base para todos aquellos activity que posean un drawer en la izquierda
 * <p/>
 * Un DrawerActivity son aquellas patalla que logran el efecto de cuando la aplicacion se deslizada hacia la derecha
 * <p/>
 * El layout que cada activity use debe implementar el componente DrawerLayout
 */
public abstract class DrawerActivity extends BaseActivity {
	/// Indice del item de menu para notificaciones
	private static int NOTIFICACIONES_MENU_INDEX = 3;

	/// Menu items "Navegacion"
	private static List<DrawerMenuItem> sTopMenuItems = new ArrayList<>(Arrays.asList(new DrawerMenuItem[]{
			new DrawerMenuItem(R.string.menu_escuchar_radio, R.drawable.ic_menu_escuchar, RadioActivity.class, R.drawable.drawer_orange, R.drawable.drawer_orange_selected),
			new DrawerMenuItem(R.string.menu_ultimo_momento, R.drawable.ic_menu_ultimo_momento, UltimoMomentoActivity.class, R.drawable.drawer_orange, R.drawable.drawer_orange_selected),
			new DrawerMenuItem(R.string.menu_quien_lo_dijo, R.drawable.ic_menu_columnistas, QuienLoDijoActivity.class, R.drawable.drawer_orange, R.drawable.drawer_orange_selected),
			new DrawerMenuItem(R.string.menu_contacto, R.drawable.ic_menu_contacto, ContactoActivity.class, R.drawable.drawer_orange, R.drawable.drawer_orange_selected),
	}));

	/// Menu items "Preferencias"
	private static List<DrawerMenuItem> sBottomMenuItems = new ArrayList<>(Arrays.asList(new DrawerMenuItem[]{
			new DrawerMenuItem(R.string.menu_ingresar, R.drawable.ic_menu_ingresar, LoginActivity.class, R.drawable.drawer_blue, R.drawable.drawer_blue_selected),
			new DrawerMenuItem(R.string.menu_preferencias, R.drawable.ic_menu_preferencias, MainPreferenciasActivity.class, R.drawable.drawer_blue, R.drawable.drawer_blue_selected, true),
			new DrawerMenuItem(R.string.menu_mis_audios, R.drawable.ic_menu_mis_audios, MisAudiosActivity.class, R.drawable.drawer_blue, R.drawable.drawer_blue_selected, true),
			new DrawerMenuItem(R.string.menu_notificaciones, R.drawable.ic_menu_notificaciones, NotificacionesActivity.class, R.drawable.drawer_blue, R.drawable.drawer_blue_selected),
	}));

	protected DrawerLayout mDrawerLayout;
	private ListView mLvTop;
	private ListView mLvBottom;

	private ActionBarDrawerToggle mDrawerToggle;
	private View mMainLayout;

	/**
	 * Realiza la inicializacion de la clase.
	 *
	 * @param mainLayoutId Id del layout principal de la activity
	 * @param drawerLayoutId Id el layout drawer de la activity (con el menu)
	 */
	protected void initializeDrawer(final int mainLayoutId, final int drawerLayoutId, final boolean transparentToolbar) {

		// Must run first: it sets mToolBar, and because this is a DrawerActivity it hides the back
		// button.
		this.configureToolbar();

		if (transparentToolbar)
			mToolBar.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));

		// Layout principal
		mMainLayout = this.findViewById(mainLayoutId);

		// Inicializo el layout drawer
		mDrawerLayout = (DrawerLayout) this.findViewById(drawerLayoutId);
		// The scrim is transparent so the content slides aside without being dimmed.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();

				// Each open re-downloads the thumbnail. The click listener to edit the profile is
				// set only when the user has an image.
				if (AuthManager.isUserLogged(DrawerActivity.this)) {
					final UsuarioOyente user = AuthManager.retrieveUsuario(DrawerActivity.this);
					if (user.hasImagen()) {
						ImageView iv_usuario = (ImageView) DrawerActivity.this.findViewById(R.id.drawer_iv_thumbnail);
						new DownloadImageViewTask(DrawerActivity.this, iv_usuario).execute(user.getImagenThumbnailUri());

						iv_usuario.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(DrawerActivity.this, EditarPerfilActivity.class);
								startActivity(intent);
							}
						});
					}
				}

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				// The main layout follows the drawer edge. For example, a 280 px drawer at
				// slideOffset 0.5 shifts the content 140 px.
				float moveFactor = (drawerView.getWidth() * slideOffset);

				// API 11+ can set the translation directly. Older versions use a zero-length
				// animation with fillAfter to hold the shifted position.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mMainLayout.setTranslationX(moveFactor);
				} else {
					TranslateAnimation anim = new TranslateAnimation(moveFactor, moveFactor, 0, 0);
					anim.setFillAfter(true);
					anim.setDuration(0);
					mMainLayout.startAnimation(anim);
				}

				// Llama el evento requestLayout()
				mDrawerLayout.bringChildToFront(drawerView);
				// The drawer is brought to the front on every slide so it stays above the
				// translated main layout.
				mDrawerLayout.requestLayout();
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

		// Cargo las lista
		mLvTop = (ListView) this.findViewById(R.id.drawer_lv_top);
		mLvTop.setAdapter(new DrawerMenuItemAdapter(this, sTopMenuItems));
		mLvTop.setOnItemClickListener(onMenuItemClickHandler);

		mLvBottom = (ListView) this.findViewById(R.id.drawer_lv_bottom);
		mLvBottom.setAdapter(new DrawerMenuItemAdapter(this, sBottomMenuItems));
		mLvBottom.setOnItemClickListener(onMenuItemClickHandler);
	}

    /**
     * The unread count is refreshed only on this path. Opening by swipe goes through
     * onDrawerOpened, which does not update the badge.
     */
    protected void openDrawer() {
    		NotificacionManager manager = new NotificacionManager(this);
	    	setNotificacionesNoLeidas(manager.countNotificacionesSinLeer());

        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

	/**
	 * Handler para el click de los items del menu
	 */
	private AdapterView.OnItemClickListener onMenuItemClickHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read from the clicked list's own adapter, because both lists share this
			// handler and positions are per list.
			DrawerMenuItem menuItem = (DrawerMenuItem) parent.getAdapter().getItem(position);

			// send data to firebase analytics
			loadAnalytics();
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, menuItem.getActivityClass().getName());
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, menuItem.getText(DrawerActivity.this));
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MenuOption");
			logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

			DrawerMenuItemAdapter topAdapter = (DrawerMenuItemAdapter) mLvTop.getAdapter();
			DrawerMenuItemAdapter bottomAdapter = (DrawerMenuItemAdapter) mLvBottom.getAdapter();
			// Both lists are cleared before selecting in the clicked one, so only one item is
			// highlighted across the two lists.
			topAdapter.clearSelection();
			bottomAdapter.clearSelection();
			((DrawerMenuItemAdapter) parent.getAdapter()).selectItem(position);

			mDrawerLayout.closeDrawer(Gravity.LEFT);

			// Redirecciono al activity correspondiente
			if (menuItem.getRequiereAutenticacion() && !AuthManager.isUserLogged(DrawerActivity.this)) {
				Intent intent = new Intent(DrawerActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(DrawerActivity.this, menuItem.getActivityClass());
				startActivity(intent);
			}
		}

	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the first chance to consume the navigation item.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The toggle is null if initializeDrawer was not called during onCreate. The custom icon
		// is set after syncState so it is the one left showing.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
			mToolBar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_drawer));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {

		// When the drawer is open, back only closes it. The activity finishes only when the drawer
		// is already closed.
		if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			super.onBackPressed();
		}
		else {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Hecho especialmente para los activity que hereden de DrawerActivity.
	 * Indica sobre el menu lateral cuantas notificaciones sin leer hay disponibles.
	 *
	 * @param count
	 * 			Cuantas hay por mostrar
	 */
	public void setNotificacionesNoLeidas(int count) {

		// A count of 0 or less shows no badge. For example, 3 shows "3".
		String badgeValue = (count > 0) ? String.valueOf(count) : "";

		// sBottomMenuItems is static, so the badge is shared by every DrawerActivity. The index
		// must stay in step with the position of the Notificaciones entry. This screen's list is
		// always rebuilt, since another screen may have changed the badge after it was built.
		sBottomMenuItems.get(NOTIFICACIONES_MENU_INDEX).setBadge(badgeValue);
		mLvBottom.setAdapter(new DrawerMenuItemAdapter(this, sBottomMenuItems));
	}
}
