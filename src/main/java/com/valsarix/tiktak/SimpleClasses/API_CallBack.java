/*
 * Callback that reports an untyped list, a success string or a failure string.
 */
package com.valsarix.tiktak.SimpleClasses;

import java.util.ArrayList;

public interface API_CallBack {
    public void ArrayData(ArrayList arrayList);
    public void OnSuccess(String s);
    public void OnFail(String s);
}
