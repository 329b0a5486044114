/*
 * Listener account that is filled by Gson, by the constructors, or by one factory per social login
 * (Google+, Facebook, Twitter). Each factory sets only the id field of its own network, and that
 * field decides both isInternalUser and getMethodName. The constructors fill the Persona and
 * Usuario fields in increasing detail and leave every social id null.
 */
package ar.com.tellevex.radiolibertad.model;

import com.facebook.GraphResponse;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.annotations.SerializedName;
import com.twitter.sdk.android.core.models.User;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioOyente extends Usuario
{
    @SerializedName("FacebookId")
    private String mFacebookId;

    @SerializedName("GooglePlusId")
    private String mGooglePlusId;

    @SerializedName("TwitterId")
    private String mTwitterId;

    private String mPassword;

    /**
     * Empty constructor, which the factories rely on before they set fields directly.
     */
    public UsuarioOyente()
    {
    }

    public UsuarioOyente(UUID id, String username, String apellido, String nombre)
    {
        mId = id;
        mUsername = username;
        mApellido = apellido;
        mNombre = nombre;
    }

    public UsuarioOyente(UUID id, String username, String apellido, String nombre, String imagenUri)
    {
        mId = id;
        mUsername = username;
        mApellido = apellido;
        mNombre = nombre;
        mImagenUri = imagenUri;
    }

    public UsuarioOyente(UUID id, String username, String apellido, String nombre, String imagenUri, String imagenThumbnailUri, String eMail, String telefono)
    {
        mId = id;
        mUsername = username;
        mApellido = apellido;
        mNombre = nombre;
        mImagenUri = imagenUri;
        mImagenThumbnailUri = imagenThumbnailUri;
        mEMail = eMail;
        mTelefono = telefono;
    }

    public UsuarioOyente(UUID id, String username, String apellido, String nombre, String imagenUri, String eMail, String telefono)
    {
        mId = id;
        mUsername = username;
        mApellido = apellido;
        mNombre = nombre;
        mImagenUri = imagenUri;
        mEMail = eMail;
        mTelefono = telefono;
    }

    public String getGooglePlusId()
    {
        return mGooglePlusId;
    }

    public String getFacebookId()
    {
        return mFacebookId;
    }

    public String getTwitterId()
    {
        return mTwitterId;
    }

    public static UsuarioOyente createFromGooglePlus(GoogleApiClient googleApiClient)
    {
        // Reads the signed-in Google+ profile through the given client, which must already be
        // connected.
        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);

        UsuarioOyente usuario = new UsuarioOyente();
        usuario.mNombre = person.getName().getGivenName();
        usuario.mApellido = person.getName().getFamilyName();
        // The Google+ person id serves as both username and GooglePlusId.
        usuario.mUsername = person.getId();
        usuario.mEMail = Plus.AccountApi.getAccountName(googleApiClient);
        usuario.mGooglePlusId = person.getId();

        return usuario;
    }

    public static UsuarioOyente createFromFacebook(GraphResponse response) throws JSONException
    {
        JSONObject object = response.getJSONObject();

        UsuarioOyente usuario = new UsuarioOyente();
        // Any field missing from the Graph JSON becomes an empty string rather than null.
        usuario.mNombre = object.has("first_name") ? object.getString("first_name") : "";
        usuario.mApellido = object.has("last_name") ? object.getString("last_name") : "";
        usuario.mEMail = object.has("email") ? object.getString("email") : "";
        // An empty id is still non-null, so isInternalUser is false and getMethodName gives
        // "Facebook".
        usuario.mFacebookId = object.has("id") ? object.getString("id") : "";
        // The username copies the Facebook id, so it is "" when the response has no "id".
        usuario.mUsername = usuario.mFacebookId;

        return usuario;
    }

    public static UsuarioOyente createFromTwitter(User twitterUser)
    {
        UsuarioOyente usuario = new UsuarioOyente();
        // Splits the display name on single spaces to guess given name and surname.
        String[] nombres = twitterUser.name.split(" ");

        // With several words the first is the given name and the rest, joined with spaces and
        // trimmed, the surname: "Ana María López" gives "Ana" and "María López".
        if (nombres.length > 1)
        {
            usuario.mNombre = nombres[0];
            usuario.mApellido = "";

            for (int i = 1; i < nombres.length; i++)
            {
                usuario.mApellido += nombres[i] + " ";
            }

            usuario.mApellido = usuario.mApellido.trim();
        }
        else
        {
            // A one-word name such as "Ana" fills both given name and surname.
            usuario.mNombre = twitterUser.name;
            usuario.mApellido = twitterUser.name;
        }

        usuario.mUsername = twitterUser.screenName;
        usuario.mEMail = twitterUser.email;
        usuario.mTwitterId = twitterUser.idStr;
        usuario.mImagenUri = twitterUser.profileImageUrl;

        return usuario;
    }

    /**
     * True only when no social id is set, which is exactly when getMethodName returns "EMail".
     */
    public boolean isInternalUser()
    {
        return mFacebookId == null && mGooglePlusId == null && mTwitterId == null;
    }

    /**
     * Both arguments must be non-null, since equals is called on them; true when either differs
     * from the stored value.
     */
    public boolean hasChanged(String email, String telefono)
    {
        return !email.equals(mEMail) || !telefono.equals(mTelefono);
    }

    /**
     * Checks the ids in a fixed order (Facebook, then Google, then Twitter), so a user with
     * several ids reports the first one set.
     */
    public String getMethodName()
    {
        if (mFacebookId != null)
        {
            return "Facebook";
        }

        if (mGooglePlusId != null)
        {
            return "Google";
        }

        if (mTwitterId != null)
        {
            return "Twitter";
        }

        return "EMail";
    }
}
