/*
 * Google+ sign-in built on GoogleApiClient: the client connects on activity start. A connection
 * failure that has a resolution is kept until the user clicks, then launched as a resolution
 * activity under REQ_CODE. That activity's result comes back through AuthManager to
 * onActivityResult, which reconnects. A successful connection saves a one-year expiry and hands
 * the Google+ person id to AuthProvider's backend flow. mSignInClicked records that the user asked
 * to sign in, and mIntentInProgress blocks a second resolution while one is showing.
 */
package ar.com.tellevex.radiolibertad.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;

import ar.com.tellevex.radiolibertad.model.UsuarioOyente;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.Calendar;

public class GoogleProvider extends AuthProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    public static final int REQ_CODE = 15732595;
    private final Activity mResultActivity;
    private int mButtonResId;
    private SignInButton mButton;
    /**
     * Latest failure that has a resolution; resolveSignInError starts it.
     */
    private ConnectionResult mConnectionResult;
    private Person mPerson;

    private GoogleApiClient mGoogleApiClient;
    private boolean mIntentInProgress;
    private boolean mSignInClicked;

    public GoogleProvider(Activity resultActivity, int buttonResId) {
        mResultActivity = resultActivity;
        mButtonResId = buttonResId;
    }

    @Override
    public void initialize(Context context, AuthEventListener authEventListener) {
        super.initialize(context, authEventListener);
        mGoogleApiClient = new GoogleApiClient.Builder(mResultActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    public void bindButtonListener() {
        mButton = (SignInButton) mResultActivity.findViewById(mButtonResId);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // A cancelled or failed resolution clears the click flag, so the next failure is stored
        // but not resolved automatically.
        if (responseCode != Activity.RESULT_OK) {
            mSignInClicked = false;
        }
        // Reconnects whatever the result; tryConnect also clears mIntentInProgress so that later
        // failures are handled again.
        tryConnect();
    }

    @Override
    public void onActivityStart() {
        // Connects without a click: a signed-in account reaches onConnected, and otherwise
        // onConnectionFailed stores the resolution.
        mGoogleApiClient.connect();
    }

    @Override
    public void onActivityStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mSignInClicked = false;
        Calendar calendar = Calendar.getInstance();
        // The expiry is a fixed year from now, not a value from Google.
        calendar.add(Calendar.YEAR, 1);
        saveExpirationDate(calendar.getTime());
        try {
            // May return null when profile information is unavailable, which is reported as a
            // failure.
            mPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            if (mPerson == null) {
                loginFailed(new Exception("Person information is null"));
                return;
            }
            loginOrCreateAccountFor(mPerson.getId(), "GooglePlus");

        } catch (Exception e) {
            loginFailed(e);
        }
    }

    @Override
    protected UsuarioOyente newUserAccountFromProvider() {
        return UsuarioOyente.createFromGooglePlus(mGoogleApiClient);
    }

    @Override
    public void login() {
        onClick(mButton);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right after a suspension.
        mGoogleApiClient.connect();
    }

    @Override
    public void onClick(View view) {
        // Ignored while a connection attempt is running. Otherwise the click is recorded and any
        // stored resolution is started; if none is stored yet, the flag makes the next
        // onConnectionFailed start it.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!result.hasResolution()) {
            // Request code 0 differs from REQ_CODE, so this provider's handleOnActivityResult
            // ignores the dialog's result.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mResultActivity, 0).show();
            loginFailed(new Exception("Google connection failed: error code " + result.getErrorCode()));
            return;
        }

        // While a resolution is on screen, new failures are ignored so a second one is not
        // launched.
        if (!mIntentInProgress) {
            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                // Set before launching, so failures reported in the meantime are ignored until
                // tryConnect clears it.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(mResultActivity, REQ_CODE);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    private void tryConnect() {
        mIntentInProgress = false;
        if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    protected String getImageUrl(UsuarioOyente usuarioOyente) {
        // mPerson is set in onConnected before the backend flow starts, so it is present here.
        if (mPerson.hasImage()) {
            // Asks for a larger picture by rewriting the size query, e.g. ?sz=50 becomes ?sz=250;
            // a URL without that exact text is returned unchanged.
            return mPerson.getImage().getUrl().replace("?sz=50", "?sz=250");
        }
        return null;
    }

    protected String getPrefName() {
        return "GOOGLE_AUTH_EXPIRATION";
    }

    protected int getRequestCode() {
        return REQ_CODE;
    }
}
