/*
 * Connects Twitter sign-in to the AuthProvider flow. initialize registers the Twitter kit through
 * Fabric, bindButtonListener finds the login button and attaches mTwitterCallback, and login
 * simply clicks that button. The button receives the activity result, and a successful sign-in
 * saves an expiration date and then fetches the account through verifyCredentials. The fetched
 * User is kept in mTwitterUser, which loginOrCreateAccountFor, newUserAccountFromProvider and
 * getImageUrl then depend on. Calls must come in order: initialize, then bindButtonListener before
 * login or onActivityResult, because mButton stays null until it is bound.
 */
package ar.com.tellevex.radiolibertad.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ar.com.tellevex.radiolibertad.model.UsuarioOyente;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

/**
 * Clase que implementa la autenticación mediante Twitter
 */
public class TwitterProvider extends AuthProvider {
    /**
     * Request code this provider reports through getRequestCode.
     */
    private static final int REQ_CODE = 140;

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private final Activity mResultActivity;
    private final int mButtonResourceId;

    private TwitterLoginButton mButton;
    private User mTwitterUser;

    public TwitterProvider(Activity activity, int buttonId) {
        mResultActivity = activity;
        mButtonResourceId = buttonId;
    }

    /*
     * A. AuthProvider methods
     */

    @Override
    public void initialize(Context context, AuthEventListener listener) {
        super.initialize(context, listener);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        // Sets up the Twitter kit so that TwitterCore.getInstance in retrieveUserProfile has a
        // configured instance to return.
        Fabric.with(context, new Twitter(authConfig));
    }

    @Override
    public void bindButtonListener() {
        // The activity's content view must already hold this button, otherwise setCallback throws
        // on a null view.
        mButton = (TwitterLoginButton) mResultActivity.findViewById(mButtonResourceId);
        mButton.setCallback(mTwitterCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The button hands the result to its own login flow, which ends in mTwitterCallback's
        // success or failure.
        mButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getRequestCode() {
        return REQ_CODE;
    }

    @Override
    protected String getPrefName() {
        return "TWITTER_AUTH_EXPIRATION";
    }

    @Override
    protected UsuarioOyente newUserAccountFromProvider() {
        // mTwitterUser is null until verifyCredentials has succeeded, so this is only valid after
        // retrieveUserProfile completes.
        return UsuarioOyente.createFromTwitter(mTwitterUser);
    }

    @Override
    public void login() {
        // Starts the same sign-in flow a tap would, so both paths end in mTwitterCallback.
        mButton.performClick();
    }

    /*
     * B. Private methods
     */

    private Callback<TwitterSession> mTwitterCallback = new Callback<TwitterSession>() {

        @Override
        public void success(Result<TwitterSession> result) {
            // Retrieve user information and create UsuarioOyente
            Calendar validUntill = Calendar.getInstance();
            // The expiry is computed locally as one year from now; a login on a given day stays
            // valid until the same day next year.
            validUntill.add(Calendar.YEAR, 1);
            saveExpirationDate(validUntill.getTime());

            // The profile must arrive before an account can be created or matched, so the login
            // continues asynchronously there.
            retrieveUserProfile();
        }

        @Override
        public void failure(TwitterException e) {
            loginFailed(e);
        }
    };

    private void retrieveUserProfile() {
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        AccountService accountService = twitterApiClient.getAccountService();
        accountService.verifyCredentials(false, false, new Callback<User>() {
            @Override
            public void success(Result<User> result) {
                // Stored for later use by newUserAccountFromProvider and getImageUrl; idStr is
                // then used as the external account key.
                mTwitterUser = result.data;

                // Retrieve users internal ID
                loginOrCreateAccountFor(mTwitterUser.idStr, "Twitter");
            }

            @Override
            public void failure(TwitterException e) {
                loginFailed(e);
            }
        });
    }

    /**
     * Ignores the user argument and reads mTwitterUser. replace swaps every occurrence, so
     * ".../pic_normal.jpg" becomes ".../pic_bigger.jpg".
     */
    @Override
    protected String getImageUrl(UsuarioOyente user) {
        // NOTE: Replace 'normal' string with... 'bigger' :S
        return mTwitterUser.profileImageUrl.replace("normal", "bigger");
    }

}
