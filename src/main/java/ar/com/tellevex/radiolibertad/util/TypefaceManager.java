/*
 * Applies fonts bundled in the app's assets to text views. Each Typefaces constant maps to an
 * asset file name, and that file is loaded with Typeface.createFromAsset.
 */
package ar.com.tellevex.radiolibertad.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceManager {

    public enum Typefaces {
        CARROIS_GOTHIC_REGULAR,
        NEWS_CYCLE_REGULAR,
        NEWS_CYCLE_BOLD,
        ROBOTO_THIN,
        ROBOTO_LIGHT,
        ROBOTO_CONDENSED_LIGHT,
        CHALET,
    }

    /**
     * The typeface is loaded once per call and shared by every view passed in. An empty list of
     * views still loads it.
     */
    public static void setTypeface(Context context, Typefaces typeface, TextView... tvs) {
        String typefaceName = getTypefaceName(typeface);
        if (typefaceName == null) {
            return;
        }
        Typeface tf = Typeface.createFromAsset(context.getAssets(), typefaceName);
        for(TextView tv : tvs) {
            tv.setTypeface(tf);
        }
    }

    private static String getTypefaceName(Typefaces typeface) {
        switch (typeface) {
            case CARROIS_GOTHIC_REGULAR:
                return "CarroisGothic_Regular.ttf";
            case NEWS_CYCLE_REGULAR:
                return "NewsCycle_Regular.ttf";
            case NEWS_CYCLE_BOLD:
                return "NewsCycle_Bold.ttf";
            case ROBOTO_LIGHT:
                return "Roboto_Light.ttf";
            case ROBOTO_THIN:
                return "Roboto_Thin.ttf";
            case ROBOTO_CONDENSED_LIGHT:
                return "RobotoCondensed_Light.ttf";
            case CHALET:
                return "Chalet_ParisNineteenEighty.ttf";
            // Every constant listed above has a case, so this is reached only by a constant
            // without one. setTypeface then leaves the views unchanged.
            default:
                return null;
        }
    }

}
