/*
 * Abstract Persona subtype that adds a username and password, mapped by Gson as "Username" and
 * "Password"; the password can be set but has no getter.
 */
package ar.com.tellevex.radiolibertad.model;

import com.google.gson.annotations.SerializedName;

public abstract class Usuario extends Persona
{
    @SerializedName("Username")
    protected String mUsername;

    @SerializedName("Password")
    protected String mPassword;

    public String getUsername()
    {
        return mUsername;
    }

    public void setPassword(String password)
    {
        mPassword = password;
    }
}
