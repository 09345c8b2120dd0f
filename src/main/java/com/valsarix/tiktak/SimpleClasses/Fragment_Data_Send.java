/*
 * Callback through which onDataSent receives a single string.
 */
package com.valsarix.tiktak.SimpleClasses;

public interface Fragment_Data_Send {
    public void onDataSent(String data);
}
