/*
 * Callback a playable uses to report that the item now playing has changed.
 */
package ar.com.tellevex.radiolibertad.model;

public interface IPlayableChanged {

    void onPlayableChanged(IPlayable playable);
}
