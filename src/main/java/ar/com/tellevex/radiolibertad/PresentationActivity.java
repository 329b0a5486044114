/*
 * Plays a bundled intro video and then closes. Reaching the end of the video, a playback error or
 * a tap on the button all go through finishPresentation. That method sets the
 * VIEW_PRESENTATION_KEY preference to false and then finishes the activity.
 */
package ar.com.tellevex.radiolibertad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import ar.com.tellevex.radiolibertad.util.TypefaceManager;

public class PresentationActivity  extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_presentation);

        VideoView videoHolder = (VideoView) findViewById(R.id.presentation_video);

        // The android.resource URI is built from the package name and the raw resource id, so the
        // video is read from the app's own resources.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.radio_libertad_intro);

        videoHolder.setVideoURI(video);
        videoHolder.requestFocus();
        videoHolder.setOnCompletionListener(onCompletionListener);
        videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishPresentation();
                return true;
            }
        });
        videoHolder.start();

        Button btEntendido = (Button) findViewById(R.id.presentation_bt_ententido);
        btEntendido.setOnClickListener(onEntendidoClicked);

        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, btEntendido);
    }

    private void finishPresentation() {
        // Use SharedPreferences to track status
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SettingsActivity.VIEW_PRESENTATION_KEY, false);
        // commit writes synchronously, so the flag is saved before finish() closes the screen.
        editor.commit();
        finish();
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            finishPresentation();
        }
    };

    private View.OnClickListener onEntendidoClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishPresentation();
        }
    };
}
