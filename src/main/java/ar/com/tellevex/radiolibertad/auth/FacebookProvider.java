/*
 * Facebook login: a click on the bound button starts the SDK login with read permissions and
 * registers this object for the result. On success it saves the token expiry, asks the Graph API
 * for the user's profile fields, and passes the Facebook id to the shared backend flow in
 * AuthProvider. The last Graph response is kept so a new account can be built from it if the
 * backend has no match. The activity result reaches the callback manager only through AuthManager,
 * filtered by REQ_CODE, so the host activity must forward its results there.
 */
package ar.com.tellevex.radiolibertad.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import ar.com.tellevex.radiolibertad.model.UsuarioOyente;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookProvider extends AuthProvider implements FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback,
        View.OnClickListener {

    public static final int REQ_CODE = 64206;
    private static final String TAG = "FacebookProvider";
    private CallbackManager mCallbackManager;
    private LoginButton mButton;
    private GraphResponse mGraphResponse;
    private final Activity mResultActivity;
    private final int mButtonResId;

    public FacebookProvider(Activity resultActivity, int buttonResId) {
        mResultActivity = resultActivity;
        mButtonResId = buttonResId;
    }

    @Override
    public void initialize(Context context, AuthEventListener authEventListener) {
        super.initialize(context, authEventListener);
        // The SDK is initialized here, so initialize must run before the button is clicked.
        FacebookSdk.sdkInitialize(context);
    }

    public void bindButtonListener() {
        // Must run after the activity's layout is set, and the view must be a LoginButton or the
        // cast fails.
        mButton = (LoginButton) mResultActivity.findViewById(mButtonResId);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The token's expiry Date is stored through saveExpirationDate under
        // FACEBOOK_AUTH_EXPIRATION.
        saveExpirationDate(loginResult.getAccessToken().getExpires());
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,birthday,first_name,middle_name,last_name,gender");
        request.setParameters(parameters);
        // Asynchronous; the profile arrives in onCompleted.
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        // A cancel only logs: no failure is reported, the stored user is not cleared, and no
        // progress dialog has been shown yet.
        Log.d(TAG, "Cancel Authentication");
    }

    @Override
    public void onError(FacebookException e) {
        Log.e(TAG, e.toString());
        loginFailed(e);
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
        // Kept even when null, so newUserAccountFromProvider works from this same response.
        mGraphResponse = graphResponse;
        if (graphResponse == null) {
            loginFailed(new Exception("GraphResponse is null"));
            return;
        }
        try {
            // getString throws JSONException when the id is missing, and a null jsonObject throws
            // too; both land in the catch.
            loginOrCreateAccountFor(jsonObject.getString("id"), "Facebook");

        } catch (Exception e) {
            loginFailed(e);
        }
    }

    @Override
    public void onClick(View view) {
        // onActivityResult needs this manager, so a result can only be handled after a click.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(mResultActivity, Arrays.asList("public_profile", "email", "user_friends"));
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        mCallbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    protected UsuarioOyente newUserAccountFromProvider() {
        try {
            return UsuarioOyente.createFromFacebook(mGraphResponse);
        } catch (Exception e) {
            // The failure is reported here, so createNewUserAccount only has to stop on null.
            loginFailed(e);
            return null;
        }
    }

    @Override
    public void login() {
        // Requires bindButtonListener to have run first.
        mButton.performClick();
    }

    private void printKeyHash() {
        try {
            PackageInfo info;
            info = mResultActivity.getPackageManager().getPackageInfo(
                    "ar.com.tellevex.radiolibertad",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    protected String getImageUrl(UsuarioOyente usuarioOyente) {
        // The username becomes the path segment of the Graph picture address, which asks for the
        // large size.
        return String.format("https://graph.facebook.com/%1$s/picture?type=large", usuarioOyente.getUsername());
    }

    protected String getPrefName() {
        return "FACEBOOK_AUTH_EXPIRATION";
    }

    protected int getRequestCode() {
        return REQ_CODE;
    }
}
