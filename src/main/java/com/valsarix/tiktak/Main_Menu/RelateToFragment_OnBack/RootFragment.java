package com.valsarix.tiktak.Main_Menu.RelateToFragment_OnBack;

import androidx.fragment.app.Fragment;

/**
 * Base {@link Fragment} that delegates back button events to
 * {@link BackPressImplimentation}.
 */
public class RootFragment extends Fragment implements OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        // Builds a new delegate on every press; the result says whether the press was consumed.
        return new BackPressImplimentation(this).onBackPressed();
    }
}
