/*
 * Gson-mapped banner holding an image URI, a target URL and an animated flag. getUrlFixed returns
 * a usable link.
 */
package ar.com.tellevex.radiolibertad.model;

import com.google.gson.annotations.SerializedName;

public class Banner {

    public enum EUbicacion {
        MobileInicio,
        MobileNota,
        MobileRadio,
        MobileColumnista
    }

    @SerializedName("ImagenUri")
    private String mImagenUri;

    @SerializedName("Url")
    private String mUrl;

    @SerializedName("IsAnimated")
    private boolean mIsAnimated;

    public String getImagenUri() {
        return mImagenUri;
    }

    public String getUrlFixed() {
        if (mUrl == null || mUrl.trim().equals("")) {
            return null;
        }

        if (mUrl.toLowerCase().startsWith("http://")
                || mUrl.toLowerCase().startsWith("https://")) {
            return mUrl;
        }

        return "http://" + mUrl;
    }

    public boolean isAnimated() {
        return mIsAnimated;
    }
}
