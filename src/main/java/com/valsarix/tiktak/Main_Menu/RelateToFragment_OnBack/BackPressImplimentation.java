package com.valsarix.tiktak.Main_Menu.RelateToFragment_OnBack;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Hands a back press down to the child fragments of a {@link RootFragment}: a child that listens
 * for it gets it first; otherwise the child back stack is popped.
 */
public class BackPressImplimentation implements OnBackPressListener {

    private final Fragment parentFragment;

    public BackPressImplimentation(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager children = parentFragment.getChildFragmentManager();
        for (Fragment child : children.getFragments()) {
            if (child instanceof OnBackPressListener && ((OnBackPressListener) child).onBackPressed()) {
                return true;
            }
        }
        if (children.getBackStackEntryCount() > 0) {
            children.popBackStackImmediate();
            return true;
        }
        return false;
    }
}
