package com.valsarix.tiktak.Main_Menu.RelateToFragment_OnBack;

/**
 * Interface used to propagate back button events down to the member fragments.
 * @see BackPressImplimentation
 * @see RootFragment
 */
public interface OnBackPressListener {

    /**
     * Callback used when back button is pressed.
     * @return <b>true</b> if this callback consumed the back button event.
     */
    boolean onBackPressed();
}
