/*
 * Callback that passes a Bundle of data to Responce.
 */
package com.valsarix.tiktak.SimpleClasses;

import android.os.Bundle;

public interface Fragment_Callback {

    public void Responce(Bundle data);

}
