/*
 * Collects email, a password typed twice, surname, name and phone for a new listener account and
 * posts them through UsuariosProxy. The create button rejects mismatched passwords locally, then
 * shows a blocking progress dialog while the request runs. On success it logs a sign-up analytics
 * event, stores the returned user with its cookies through AuthManager, and replaces this screen
 * with BienvenidoActivity. On failure it shows a toast and leaves the form filled in for another
 * try.
 */
package ar.com.tellevex.radiolibertad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.UsuariosProxy;
import ar.com.tellevex.radiolibertad.proxy.request.CookiesResponseListener;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;
import ar.com.tellevex.radiolibertad.util.UUIDHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class CreateAccountActivity extends BaseActivity {

    /**
     * Form fields, found once in initializeUi and read each time the create button is pressed.
     */
    private EditText mEtEmail;
    private EditText mEtPassword;
    private EditText mEtPasswordRepeat;
    private EditText mEtApellido;
    private EditText mEtNombre;
    private EditText mEtTelefono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        configureToolbar();

        initializeUi();
    }

    private void initializeUi() {
        mEtEmail = (EditText) findViewById(R.id.create_account_et_email);
        mEtPassword = (EditText) findViewById(R.id.create_account_et_password);
        mEtPasswordRepeat = (EditText) findViewById(R.id.create_account_et_password_repeat);
        mEtApellido = (EditText) findViewById(R.id.create_account_et_apellido);
        mEtNombre = (EditText) findViewById(R.id.create_account_et_nombre);
        mEtTelefono = (EditText) findViewById(R.id.create_account_et_telefono);

        Button btCreate = (Button) findViewById(R.id.create_account_bt_create);
        btCreate.setOnClickListener(btCreateClickListener);

        // The welcome heading gets a thin typeface; the inputs and the button get a regular one.
        TextView tvBienvenido = (TextView) findViewById(R.id.create_account_tv_bienvenido);
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.ROBOTO_THIN, tvBienvenido);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR,
                mEtEmail, mEtPassword, mEtPasswordRepeat, mEtApellido, mEtNombre, mEtTelefono,
                btCreate);
    }

    private View.OnClickListener btCreateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the two password fields are compared before posting, and no other field is
            // checked here. A mismatch stops before any dialog or request is made.
            if (!mEtPassword.getText().toString().equals(mEtPasswordRepeat.getText().toString())) {
                Toast.makeText(CreateAccountActivity.this,
                        R.string.create_account_passwords_no_coinciden, Toast.LENGTH_SHORT).show();
                return;
            }

            // The email text goes to the constructor and again to setEMail, and the id starts as
            // UUIDHelper.EmptyUUID; the password and phone are set separately below.
            final UsuarioOyente usuarioOyente = new UsuarioOyente(UUIDHelper.EmptyUUID,
                    mEtEmail.getText().toString(), mEtApellido.getText().toString(),
                    mEtNombre.getText().toString());

            usuarioOyente.setEMail(mEtEmail.getText().toString());
            usuarioOyente.setPassword(mEtPassword.getText().toString());
            usuarioOyente.setTelefono(mEtTelefono.getText().toString());

            // Indeterminate and shown before the request, it is dismissed on both the success and
            // the error path, so neither path leaves it open.
            final ProgressDialog progress =
                    ProgressDialog.show(CreateAccountActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.create_account_please_wait),
                            true /* indeterminate */);

            UsuariosProxy proxy = new UsuariosProxy(CreateAccountActivity.this);
            proxy.post(usuarioOyente,
                       new CookiesResponseListener<UsuarioOyente>() {
                           @Override
                           public void onResponse(UsuarioOyente usuario, Map<String, String> cookieMap) {
                               CreateAccountActivity.this.loadAnalytics();
                               Bundle bundle = new Bundle();
                               // The METHOD parameter comes from the user the server returned, not
                               // from the form.
                               bundle.putString(FirebaseAnalytics.Param.METHOD, usuario.getMethodName());
                               CreateAccountActivity.this.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

                               // Guardo al usuario
                               AuthManager.persistUsuario(usuario, cookieMap, CreateAccountActivity.this);
                               // Dismissed only after the user is stored, so the dialog covers the
                               // whole success path.
                               progress.dismiss();
                               Intent intent = new Intent(CreateAccountActivity.this, BienvenidoActivity.class);
                               startActivity(intent);
                               // finish removes the form from the back stack, so pressing back on
                               // the welcome screen does not return here.
                               CreateAccountActivity.this.finish();
                           }
                       },
                       new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {
                               // The typed fields are kept, so the user can correct them and press
                               // create again.
                               Toast.makeText(CreateAccountActivity.this,
                                       R.string.create_account_error, Toast.LENGTH_SHORT).show();
                               progress.dismiss();
                           }
                       });

        }
    };
}
