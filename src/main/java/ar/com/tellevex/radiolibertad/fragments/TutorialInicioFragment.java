/*
 * Inflates the tutorial's opening layout and sets fonts on its two text views, CHALET on
 * tutorial_tv_bienvenidos and ROBOTO_LIGHT on tutorial_tv_texto, keeping no state and handling no
 * touches.
 */
package ar.com.tellevex.radiolibertad.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

public class TutorialInicioFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        View rootView = inflater.inflate(R.layout.fragment_tutorial_inicio, container, false);
        TextView bienvenidosTv = (TextView) rootView.findViewById(R.id.tutorial_tv_bienvenidos);
        TextView textoTv = (TextView) rootView.findViewById(R.id.tutorial_tv_texto);

        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.CHALET, bienvenidosTv);
        TypefaceManager.setTypeface(getActivity(), TypefaceManager.Typefaces.ROBOTO_LIGHT, textoTv);

        return rootView;
    }
}
