/*
 * Callback that receives a new keyboard height together with an orientation value.
 */
package com.valsarix.tiktak.KeyBoard;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
