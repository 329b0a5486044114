/*
 * Gson-mapped record with a UUID "Id" and a "Nombre"; a name absent from the JSON keeps the sample
 * default, while a missing id stays null.
 */
package ar.com.tellevex.radiolibertad.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class TemaInteres
{
    @SerializedName("Id")
    private UUID mId;

    @SerializedName("Nombre")
    private String mNombre = "TemaInteres de Ejemplo";

    public UUID getId()
    {
        return mId;
    }

    public String getNombre()
    {
        return mNombre;
    }

 }
