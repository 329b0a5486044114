package ar.com.tellevex.radiolibertad.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ar.com.tellevex.radiolibertad.fragments.TutorialBodyFragment;
import ar.com.tellevex.radiolibertad.fragments.TutorialInicioFragment;
import ar.com.tellevex.radiolibertad.fragments.TutorialLastBodyFragment;

/**
 * The tutorial's three pages: 0 the welcome page, 1 the body fragment given by the activity
 * (which steps through its own eight frames), 2 the closing page.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 3;

    private final TutorialBodyFragment mBodyFragment;

    public TutorialPagerAdapter(FragmentManager fragmentManager, TutorialBodyFragment bodyFragment) {

        super(fragmentManager);

        mBodyFragment = bodyFragment;
    }

    @Override
    public Fragment getItem(int position) {

        if(position == 0) {

            return new TutorialInicioFragment();
        }

        if(position == 1) {

            // The activity keeps this instance to drive its steps and listens to it.
            return mBodyFragment;
        }

        return new TutorialLastBodyFragment();
    }

    @Override
    public int getCount() {

        return PAGE_COUNT;
    }
}
