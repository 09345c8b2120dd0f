/*
 * Callback that passes one response string to Responce.
 */
package com.valsarix.tiktak.SimpleClasses;

public interface Callback {

    public void Responce(String resp);

}
