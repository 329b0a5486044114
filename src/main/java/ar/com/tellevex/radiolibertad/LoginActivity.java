/*
 * Signs the user in either with email and password against the app's own service or through
 * Facebook, Twitter and Google providers coordinated by AuthManager. The providers are built and
 * registered with AuthManager before the layout is set, while AuthManager.bindButtonListeners runs
 * only after setContentView and initializeDrawer. The visible provider buttons just forward clicks
 * to each provider's login. AuthManager also receives this activity's results and its start and
 * stop calls. A provider login ends in onAuthSuccess, which logs an analytics event, opens a
 * welcome screen for new users and finishes. An email login that returns a user stores it with its
 * cookies and finishes.
 */
package ar.com.tellevex.radiolibertad;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import ar.com.tellevex.radiolibertad.auth.AuthEventListener;
import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.auth.FacebookProvider;
import ar.com.tellevex.radiolibertad.auth.GoogleProvider;
import ar.com.tellevex.radiolibertad.auth.TwitterProvider;
import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.helpers.RequestPermissionsHelper;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;
import ar.com.tellevex.radiolibertad.proxy.UsuariosProxy;
import ar.com.tellevex.radiolibertad.proxy.request.CookiesResponseListener;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class LoginActivity extends DrawerActivity implements AuthEventListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private EditText mEtEmail;
    private EditText mEtPassword;
    /**
     * Buttons the user taps; each one forwards to its provider's login. They are distinct from the
     * button ids handed to the provider constructors.
     */
    private Button mDisplayFacebookButton;
    private Button mDisplayTwitterButton;
    private Button mDisplayGoogleButton;

    /**
     * Created in onCreate and registered with AuthManager. The Google one is used again from
     * onRequestPermissionsResult once the accounts permission is granted.
     */
    private FacebookProvider mFbProvider;
    private TwitterProvider mTwProvider;
    private GoogleProvider mGlProvider;

    private View.OnClickListener onIdentityProviderClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches by identity against the three display buttons. Any other view falls to the
            // Google branch, which checks the GET_ACCOUNTS permission first.
            if (v == mDisplayFacebookButton) {
                mFbProvider.login();
            }
            else if (v == mDisplayTwitterButton) {
                mTwProvider.login();
            }
            else {
                // When canGetAccounts returns false, nothing starts here;
                // onRequestPermissionsResult starts the Google login if a grant arrives later.
                if (canGetAccounts()) {
                    mGlProvider.login();
                }
            }
        }
    };

    private View.OnClickListener onRegisterClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener onLoginClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is indeterminate (last argument true) and is dismissed in both the
            // response and the error callback, so either outcome removes it.
            final ProgressDialog progress = ProgressDialog.show(LoginActivity.this, getString(R.string.app_name), LoginActivity.this.getString(R.string.login_please_wait), true);
            UsuariosProxy proxy = new UsuariosProxy(LoginActivity.this);
            // Email and password are read from the fields at click time and sent as they are, with
            // no empty-value check on this side.
            proxy.login(mEtEmail.getText().toString(), mEtPassword.getText().toString(), new CookiesResponseListener<UsuarioOyente>() {

                @Override
                public void onResponse(UsuarioOyente response, Map<String, String> cookies) {
                    progress.dismiss();
                    // A null user is treated as a failed login and shows the login error while the
                    // screen stays open. A non-null user is stored with the response cookies
                    // before the screen closes.
                    if(response != null) {
                        AuthManager.persistUsuario(response, cookies, LoginActivity.this);
                        finish();
                    }else{
                        Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.error_conexion_general), Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            });
        }
    };

    private View.OnClickListener onForgotPassClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The forgotten-password flow is left to the web: the service's ForgotPassword page is
            // opened through ACTION_VIEW in whatever app handles the URL.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ProxyHelper.createServiceUrl("Usuarios/ForgotPassword")));
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each provider is constructed with the id of its own button. All three, plus this
        // activity twice, are passed to AuthManager before setContentView runs.
        this.mTwProvider = new TwitterProvider(this, R.id.login_bt_twitter);
        this.mFbProvider = new FacebookProvider(this, R.id.login_bt_facebook);
        this.mGlProvider = new GoogleProvider(this, R.id.login_bt_google_plus);

        AuthManager.initializeProviders(this, this, this.mTwProvider, this.mFbProvider,this.mGlProvider);

        setContentView(R.layout.activity_login);
        initializeDrawer(R.id.login_layout, R.id.login_drawer_layout, false);
        // Runs after the layout and drawer are set up, so the views built from activity_login
        // exist by this point.
        AuthManager.bindButtonListeners();

        this.mDisplayFacebookButton = (Button) this.findViewById(R.id.login_btn_facebook_display);
        this.mDisplayTwitterButton = (Button) this.findViewById(R.id.login_btn_twitter_display);
        this.mDisplayGoogleButton = (Button) this.findViewById(R.id.login_btn_google_display);

        this.mDisplayFacebookButton.setOnClickListener(this.onIdentityProviderClickHandler);
        this.mDisplayTwitterButton.setOnClickListener(this.onIdentityProviderClickHandler);
        this.mDisplayGoogleButton.setOnClickListener(this.onIdentityProviderClickHandler);

        Button btRegister = (Button)findViewById(R.id.login_bt_register);
        btRegister.setOnClickListener(this.onRegisterClickHandler);

        Button btLogin = (Button)findViewById(R.id.login_bt_login);
        btLogin.setOnClickListener(onLoginClickHandler);

        Button btForgotPass = (Button)findViewById(R.id.login_bt_forgot_pass);
        btForgotPass.setOnClickListener(onForgotPassClickHandler);

        mEtEmail = (EditText)findViewById(R.id.login_et_email);
        mEtPassword = (EditText)findViewById(R.id.login_et_password);
        TextView tvHola = (TextView)findViewById(R.id.login_tv_hola);
        TextView tvTexto = (TextView)findViewById(R.id.login_tv_texto);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN, tvHola);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_LIGHT, btRegister, btForgotPass);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, mEtEmail, mEtPassword, btLogin, tvTexto);
        // ORs the underline flag into the existing paint flags. Clearing the transformation method
        // shows the text as written, not upper-cased by a button style.
        btForgotPass.setPaintFlags(btForgotPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btForgotPass.setTransformationMethod(null);
    }

    /**
     * Returns the helper's answer for GET_ACCOUNTS. It passes the explanation string resource and
     * the drawer layout view along with the permission.
     */
    private boolean canGetAccounts(){
       return RequestPermissionsHelper.askUserPermissionFor(R.string.ask_account_permission, this, findViewById(R.id.login_drawer_layout), Manifest.permission.GET_ACCOUNTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers no results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The request code is not checked, so any request whose first result is a grant starts
            // the Google login.
            mGlProvider.login();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super is called first, then every result is forwarded to AuthManager without filtering
        // by request code.
        AuthManager.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarded so AuthManager sees the start; it is paired with handleOnActivityStop in
        // onStop.
        AuthManager.handleOnActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuthManager.handleOnActivityStop();
    }

    @Override
    public void onAuthSuccess(UsuarioOyente usuario, boolean isNewUser) {

        // Analytics is loaded before the LOGIN event is logged. The event's METHOD parameter is
        // the user's method name, e.g. the provider used.
        this.loadAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, usuario.getMethodName());
        this.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        // New users get the welcome screen on top; in both cases this activity finishes, so going
        // back from the welcome screen skips the login.
        if(isNewUser) {
            startActivity(new Intent(this, BienvenidoActivity.class));
        }
        finish();
    }

    @Override
    public void onAuthFailed(Exception exception) {
        // Shows the exception's message as it is and leaves the user on the login screen to try
        // again.
        Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
