/*
 * Inflates fragment_tutorial_last_body and returns it as is, with no fonts, listeners, animations
 * or state set, unlike the other tutorial fragments.
 */
package ar.com.tellevex.radiolibertad.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ar.com.tellevex.radiolibertad.R;

public class TutorialLastBodyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_last_body, container, false);

        return rootView;
    }
}
