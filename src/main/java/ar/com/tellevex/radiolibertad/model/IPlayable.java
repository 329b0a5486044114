/*
 * Item the media service can play: its stream URI, display data and launch intent, a live flag,
 * and the registration and removal of the callback that reports item changes.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface IPlayable {
    String getTitulo();
    String getUri();
    Object getObject();
    Intent getIntent(Context context);
    boolean hasImage();
    Uri getImageUri();

    boolean isLiveStream();

    void notifyPlaying(IPlayableChanged playableChanged);

    void stopNotifyPlaying();
}
