/*
 * Runs the home screen. On creation it registers for push notifications, loads a banner ad,
 * fetches the program on air to show its name, and wires buttons to the radio player and the
 * tutorial. A presentation screen opens on top at creation unless the setting stored under
 * SettingsActivity.VIEW_PRESENTATION_KEY is false. With the drawer closed, back must be pressed
 * twice to leave, counted in mCloseTries and reset in onResume. The media service is stopped when
 * leaving through back and again on destroy, and the menu key opens settings.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.media.MediaService;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.ProgramasProxy;
import ar.com.tellevex.radiolibertad.push.PushNotificationHubManager;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends DrawerActivity {

    private TextView mTvTitle;

    private Response.Listener<Programa> onGetCurrentSuccessHandler = new Response.Listener<Programa>() {
        @Override
        public void onResponse(Programa response) {
            hideLoading();
            // A null program leaves the title empty, as initializeUi set it.
            if(response == null)
                return;

            // The title shows the name of the program currently on air as returned by the server.
            mTvTitle.setText(response.getNombre());
        }
    };

    private Response.ErrorListener onGetCurrentErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();
            Toast.makeText(MainActivity.this, R.string.error_datos_programa, Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener onListenNowHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, RadioActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener onTutorialHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Assigned in initializeUi, which must run before loadBanners uses it.
     */
    private AdView mAdView;

    /**
     * Back presses since the last resume: at 0 a press shows the warning toast, above 0 it closes
     * the screen.
     */
    private int mCloseTries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is done before the layout is set; it uses only the context, not any view.
        this.initializeNotificationHub();
        setContentView(R.layout.activity_main);
        initializeUi();

        initializeDrawer(R.id.main_layout, R.id.main_drawer_layout, true);
        hideTitle();

        // Both calls come after initializeUi, since loadBanners needs mAdView and the program
        // handler writes to mTvTitle.
        this.loadBanners();
        this.loadPrograma();

        if(shouldShowPresentation())
            startActivity(new Intent(this, PresentationActivity.class));
    }

    private boolean shouldShowPresentation(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the presentation is shown on every creation until something stores
        // false under the key.
        return prefs.getBoolean(SettingsActivity.VIEW_PRESENTATION_KEY, true);
    }

    private void initializeNotificationHub(){
        PushNotificationHubManager nHubManager = new PushNotificationHubManager(this);
        nHubManager.register();
    }

    private void loadBanners(){
        // MobileAds is initialized each time the activity is created, before the first ad request
        // is sent.
        MobileAds.initialize(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // stopService does nothing when the service is not running, so a back-press stop followed
        // by this one causes no extra effect.
        tryStopMediaService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means returning from another screen needs two presses again before the
        // app closes.
        this.mCloseTries = 0;
    }

    private void initializeUi() {
        mTvTitle = (TextView)findViewById(R.id.main_tv_title);
        // Kept empty until the current program's name arrives from the server.
        mTvTitle.setText("");
        mAdView = (AdView)findViewById(R.id.adView);
        final Button btListenNow = (Button)findViewById(R.id.main_bt_listen_now);
        btListenNow.setOnClickListener(onListenNowHandler);
        ImageButton btPlay = (ImageButton)findViewById(R.id.main_bt_play);
        // The text button and the play icon share one handler, so both open the radio screen.
        btPlay.setOnClickListener(onListenNowHandler);
        Button btTutorial = (Button)findViewById(R.id.main_bt_tutorial);
        btTutorial.setOnClickListener(onTutorialHandler);
        TextView tvBienvenido = (TextView)findViewById(R.id.main_tv_bienvenido);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN, tvBienvenido);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, btTutorial);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, btListenNow);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, mTvTitle);
    }

    private void loadPrograma(){
        showLoading();
        ProgramasProxy programas = new ProgramasProxy(this);
        programas.getCurrent(onGetCurrentSuccessHandler, onGetCurrentErrorHandler);
    }

    @Override
    public void onBackPressed() {
        // Example: drawer closed, first press shows the toast and sets mCloseTries to 1; a second
        // press stops the media service and finishes. With the drawer open, a press only closes it
        // and leaves the counter unchanged.
        if(!mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
            if (mCloseTries == 0) {
                mCloseTries++;
                Toast.makeText(
                        this,
                        R.string.main_close_application,
                        Toast.LENGTH_SHORT).show();
            } else {
                tryStopMediaService();
                finish();
            }
        }else{
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void tryStopMediaService() {
        Intent intent = new Intent(this, MediaService.class);
        stopService(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The toolbar's action bar takes the menu key before onKeyDown, so it is handed there first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
            return onKeyDown(event.getKeyCode(), event);
        // Every other key event, including the menu key's up event, follows normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // The menu key opens settings and consumes the event; all other keys go to the default
            // handling.
            case KeyEvent.KEYCODE_MENU:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
