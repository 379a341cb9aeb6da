package com.bravemex.BBCradionorfolk;

import androidx.fragment.app.Fragment;

import com.bravemex.BBCradionorfolk.fragment.FragmentRadioCombinada;

/** The main activity of single-app mode: its home is the player of the configured radios. */
public class XSingleRadioMainActivity extends XMultiRadioMainActivity {

    /**
     * Only the home screen differs; the menu, bottom bar and playback come from the multi-app
     * activity.
     */
    @Override
    protected Fragment createHomeFragment() {
        return new FragmentRadioCombinada();
    }
}
