/*
 * Callback that passes a single string to ShowResponce.
 */
package com.valsarix.tiktak.Services;

public interface ServiceCallback {
    void ShowResponce(String s);
}
