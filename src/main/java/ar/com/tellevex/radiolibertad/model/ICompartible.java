/*
 * Contract for shareable items: a title, a text built with a Context, and an optional image.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;

public interface ICompartible {
    String getCompartirTitulo();
    String getCompartirTexto(Context context);
    String getImagenUri();
    boolean hasImagen();
}
